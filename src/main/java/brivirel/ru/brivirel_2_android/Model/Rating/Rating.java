/*
 * Holds one rating entry: a type id, a title, a current value and a maximum value.
 */
package brivirel.ru.brivirel_2_android.Model.Rating;

public class Rating {
    private int ratingTypeId;
    private String title;
    /**
     * Value is a nullable Integer, so getValue returns null until setValue is called, while
     * maxValue and ratingTypeId default to 0.
     */
    private Integer value;
    private int maxValue;

    public int getRatingTypeId() {
        return ratingTypeId;
    }

    public void setRatingTypeId(int ratingTypeId) {
        this.ratingTypeId = ratingTypeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
