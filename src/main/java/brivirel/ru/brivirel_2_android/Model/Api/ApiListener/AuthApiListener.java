package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

/**
 * Empty defaults let a caller override only the sign-in stage it handles.
 */
public class AuthApiListener extends BaseListener {
    public void onSuccess(String accessToken, User user) {};
    public void onSmsSent() {};
    /**
     * This variant also carries whether the account is registered alongside the token and user.
     */
    public void onSuccess(String accessToken, User user, boolean isRegistered) {};
}
