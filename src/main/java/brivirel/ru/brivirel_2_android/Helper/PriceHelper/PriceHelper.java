/*
 * Appends the "р." suffix to a price, so 150.0 becomes "150.0р.".
 */
package brivirel.ru.brivirel_2_android.Helper.PriceHelper;

public class PriceHelper {
    public String formatPrice (double price) {
        return String.valueOf(price) + "р.";
    }
}
