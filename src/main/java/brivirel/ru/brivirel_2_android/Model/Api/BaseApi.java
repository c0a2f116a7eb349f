/*
 * Sends HTTP requests to the configured API base and turns the JSON envelope of each answer into
 * ApiListener callbacks. A path is built from a point, a controller and an action, for example
 * "client/" + "auth/" + "sign-in", and appended to Config.getApiUrl(). A reply must be a JSON
 * object with a "meta" object and a "data" value. When meta.success is true, the data is
 * dispatched by its type; otherwise the error text goes to onFailure(String), and an
 * invalidAccessToken flag also posts logout and token events on the default EventBus. Transport
 * errors and exceptions while handling a reply end in the no-argument onFailure().
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Event.EventLogOut;
import brivirel.ru.brivirel_2_android.Event.InvalidAccessTokenEvent;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Utils.Config;

class BaseApi {
    static final String API_POINT_COMMON = "common/";
    static final String API_POINT_CLIENT = "client/";
    public static final String API_POINT_TECHNICIAN = "technician/";
    static final String API_CONTROLLER_AUTH = "auth/";
    static final String API_CONTROLLER_HELP = "help/";
    static final String API_CONTROLLER_NEWS = "news/";
    static final String API_CONTROLLER_REQUEST = "request/";
    static final String API_CONTROLLER_ORGANIZATION = "organization/";
    static final String API_CONTROLLER_LOCATION = "location/";
    static final String API_CONTROLLER_SETTINGS = "settings/";
    static final String API_CONTROLLER_RATING = "rating/";
    static final String API_CONTROLLER_PUSH = "push/";
    static final String API_CONTROLLER_TARIFF = "tariff/";
    static final String API_CONTROLLER_PROFILE = "profile/";
    static final String API_CONTROLLER_ACCOUNT = "account/";
    /**
     * Request type codes for sendRequest; any other value sends nothing and no callback fires.
     */
    public static final int REQUEST_TYPE_GET = 0;
    public static final int REQUEST_TYPE_POST = 1;

    public void sendRequest(int requestType, String url, RequestParams requestParams, final ApiListener apiListener) {
        // A new client is made for every call, so requests share no client object.
        AsyncHttpClient httpClient = new AsyncHttpClient();

        if (requestType == REQUEST_TYPE_GET) {
            httpClient.get(Config.getApiUrl() + url, requestParams, prepareResponseHandler(apiListener));
        }

        if (requestType == REQUEST_TYPE_POST) {
            httpClient.post(Config.getApiUrl() + url, requestParams, prepareResponseHandler(apiListener));
        }
    }

    private void returnData(ApiListener apiListener, Object data) {
        // Uses exact class checks. A JSONObject goes to onSuccess(JSONObject), an empty JSONArray
        // to onSuccess() and a non-empty one to onSuccess(JSONArray). Anything else, including a
        // string, a number or JSON null, goes to onFailure().
        if (data.getClass().equals(JSONObject.class)) {
            try {
                apiListener.onSuccess((JSONObject) data);
            } catch (Exception e) {
                e.printStackTrace();
                apiListener.onFailure();
            }
        } else if (data.getClass().equals(JSONArray.class)) {
            if (((JSONArray) data).length() == 0) {
                apiListener.onSuccess();
            } else {
                try {
                    apiListener.onSuccess((JSONArray) data);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiListener.onFailure();
                }
            }
        } else {
            apiListener.onFailure();
        }
    }

    private boolean isResponseSuccess(JSONObject meta) {
        try {
            boolean isSuccess = meta.getBoolean("success");
            if (isSuccess) return true;

            // A missing or non-boolean "success" throws and counts as failure, and a rejected
            // token posts the logout event before the caller sees the failure.
            if(meta.optBoolean("invalidAccessToken", false)) logOut();

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private void logOut() {
        EventBus.getDefault().post(new EventLogOut());
    }

    private JsonHttpResponseHandler prepareResponseHandler(final ApiListener apiListener) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                JSONObject meta = null;
                try {
                    meta = response.getJSONObject("meta");
                    if (isResponseSuccess(meta)) {
                        returnData(apiListener, response.get("data"));
                    } else {
                        // With an invalid token, both EventLogOut and InvalidAccessTokenEvent are
                        // posted. If "error" is absent here, getString throws and the catch below
                        // reports onFailure() instead of onFailure(String).
                        if (meta.has("invalidAccessToken") && meta.getBoolean("invalidAccessToken")) {
                            EventBus.getDefault().post(new InvalidAccessTokenEvent(meta.getString("error")));
                        }

                        // Other failures pass meta's error text, or an empty string when it is
                        // absent.
                        apiListener.onFailure(meta.optString("error", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiListener.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // An error answer that is not JSON, such as an HTML error page.
                apiListener.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                apiListener.onFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                apiListener.onFailure();
            }
        };
    }
}
