/*
 * Callback that receives a loaded User; the inherited no-argument success callback is overridden
 * to do nothing.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class ProfileApiListener extends BaseListener {
    public void onProfileLoaded(User payload) {}

    @Override
    public void onSuccess() {

    }
}
