/*
 * Declares no fields or methods and only names a type in this package.
 */
package brivirel.ru.brivirel_2_android.Model.Settings;

public class FailureReasons {
}
