/*
 * Single no-argument hook, onTokenSend, that does nothing by default.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class PushApiListener extends BaseListener {
    public void onTokenSend() {};
}
