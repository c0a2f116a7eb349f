/*
 * Registers this device's push token with the server and removes all tokens, reporting through a
 * PushApiListener. Both calls POST through the inherited sendRequest under the push controller.
 * The token is sent under the client point, and removal goes under the common point. Each call
 * wraps the listener in an anonymous ApiListener that calls super first.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.PushApiListener;

public class PushApi extends PrivateApi {
    private static final String API_ACTION_SEND_TOKEN = "send-token";
    private static final String API_ACTION_REMOVE_TOKENS = "remove-all";

    public void sendPushToken(String pushToken, final PushApiListener pushApiListener){
        RequestParams params = new RequestParams();
        params.put("pushToken", pushToken);
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_PUSH + API_ACTION_SEND_TOKEN, params, new ApiListener() {
            @Override
            public void onSuccess(JSONArray response) throws Exception {
                super.onSuccess(response);
                // Only the JSON-array success is overridden for this call, and its contents are
                // not read. Reaching this callback is itself the signal that the token was sent.
                pushApiListener.onTokenSend();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                pushApiListener.onFailure(msg);
            }
        });
    }

    public void removeAllTokens(final PushApiListener pushApiListener){
        // No parameters are added here, so the request carries only what PrivateApi itself adds.
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_COMMON + API_CONTROLLER_PUSH + API_ACTION_REMOVE_TOKENS, null, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                // For removal, success is handled on a JSON-object reply, which is not inspected
                // before onSuccess is called.
                super.onSuccess(response);
                pushApiListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                pushApiListener.onFailure(msg);
            }
        });
    }
}
