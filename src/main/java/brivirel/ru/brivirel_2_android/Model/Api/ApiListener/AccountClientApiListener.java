/*
 * Listener for client-account calls that overrides the inherited no-argument success callback and
 * both failure callbacks with empty bodies, so all three do nothing.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class AccountClientApiListener extends BaseListener {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(String error) {

    }

    @Override
    public void onFailure() {

    }
}
