/*
 * Redeems a promo code for balance. addBalance posts the code as the "type" parameter to
 * client/account/promo-add-balance and maps the shared ApiListener callbacks onto the caller's
 * AccountClientApiListener.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.RequestParams;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.AccountClientApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;

public class AccountClientApi extends PrivateApi {
    private static final String API_ACTION_PROMO_ADD_BALANCE = "promo-add-balance";

    public void addBalance(final String promo, final AccountClientApiListener accountClientApiListener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", promo);

        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_ACCOUNT + API_ACTION_PROMO_ADD_BALANCE, requestParams, new ApiListener() {
            // BaseApi's returnData calls this no-argument form when the response data is an empty
            // JSON array; object data goes to onSuccess(JSONObject), which is not overridden here.
            @Override
            public void onSuccess() {
                super.onSuccess();

                accountClientApiListener.onSuccess();
            }

            @Override
            public void onFailure() {
                // Failures without a message, such as parse or HTTP errors, reach the caller too.
                super.onFailure();

                accountClientApiListener.onFailure();
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);

                accountClientApiListener.onFailure(errorMessage);
            }
        });
    }
}
