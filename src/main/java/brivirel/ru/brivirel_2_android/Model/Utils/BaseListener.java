/*
 * Callback bodies are empty, so subclasses override only the outcomes they handle.
 */
package brivirel.ru.brivirel_2_android.Model.Utils;

public class BaseListener{
    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFailure(String errorMessage) {
    }
}
