/*
 * Runs the phone sign-in exchange. sendSMS asks the server to send a code to a phone number, and
 * login then posts the phone and that code. login reports the access token, the registration flag
 * and, for registered clients, the parsed User. Only object data and failures with a message are
 * forwarded to the AuthApiListener; other callbacks keep ApiListener's own handling.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.AuthApiListener;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

/**
 * Sign-in endpoints. This class extends BaseApi directly, while the other endpoint groups
 * extend PrivateApi.
 */
public class BaseAuthApi extends BaseApi {
    private static final String API_ACTION_SEND_SMS = "send-sms";
    private static final String API_ACTION_LOGIN = "sign-in";

    public void sendSMS(String phone, final AuthApiListener authApiListener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);

        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_AUTH + API_ACTION_SEND_SMS, requestParams, new ApiListener() {
            @Override
            public void onSuccess(JSONObject data) throws Exception {
                super.onSuccess(data);

                authApiListener.onSmsSent();
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);

                authApiListener.onFailure(errorMessage);
            }
        });
    }

    public void login(String phone, String code, final AuthApiListener authApiListener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("code", code);

        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_AUTH + API_ACTION_LOGIN, requestParams, new ApiListener() {
            @Override
            public void onSuccess(JSONObject data) throws Exception {
                super.onSuccess(data);

                // A missing or mistyped field throws, and BaseApi converts that into onFailure()
                // for this listener.
                String accessToken = data.getString("accessToken");
                boolean isRegistered = data.getBoolean("isRegistered");
                User user = null;

                // New phones get no user object, so authApiListener receives a null User together
                // with isRegistered false.
                if (isRegistered) {
                    user = (User) JsonParser.parseEntityFromJson(data.getJSONObject("user"), User.class);
                }

                authApiListener.onSuccess(accessToken, user, isRegistered);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);

                authApiListener.onFailure(errorMessage);
            }
        });
    }
}
