/*
 * Holds one loyalty level as read-only data with getters and no setters. Being Serializable, it
 * can be written out along with any object that holds it.
 */
package brivirel.ru.brivirel_2_android.Model.AccountClient;

import java.io.Serializable;

public class AccountClientLevel implements Serializable {
    private int value;
    private String label;
    private int cashback;
    private int accumulatedAmount;
    private String imageUrl;

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getCashback() {
        return cashback;
    }

    public int getAccumulatedAmount() {
        return accumulatedAmount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
