/*
 * True only for null or the empty string, so whitespace counts as text.
 */
package brivirel.ru.brivirel_2_android.Model;

public class StringHelper {
    public static boolean isEmpty(String string) {
        return (string == null || string.equals(""));
    }
}
