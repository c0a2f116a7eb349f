package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.RequestParams;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;

/**
 * Requests of a signed-in user: each one carries the stored access token as "accessToken".
 */
class PrivateApi extends BaseApi {

    @Override
    public void sendRequest(int requestType, String url, RequestParams requestParams, ApiListener apiListener) {
        if (requestParams == null) requestParams = new RequestParams();
        requestParams.put("accessToken", App.getInstance().getAppUser().getAccessToken());
        super.sendRequest(requestType, url, requestParams, apiListener);
    }
}
