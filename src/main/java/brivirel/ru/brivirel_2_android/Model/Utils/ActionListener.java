/*
 * Adds a tariff-button hook to the inherited no-op callbacks for subclasses to override.
 */
package brivirel.ru.brivirel_2_android.Model.Utils;

public class ActionListener extends BaseListener {
    public void tariffButtonPressed(){}
}
