/*
 * Fetches the client's request history from client/request/list and hands it to a
 * HistoryApiListener as parsed Request objects.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import java.util.ArrayList;

import org.json.JSONArray;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.HistoryApiListener;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class HistoryApi extends PrivateApi {
    private static final String API_ACTION_GET_REQUEST_LIST = "list";

    public void getHistoryList(final HistoryApiListener historyApiListener) {
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_GET_REQUEST_LIST, null, new ApiListener() {
            @Override
            public void onSuccess(JSONArray data) throws Exception {
                super.onSuccess(data);

                // Parsing errors propagate to BaseApi, which calls onFailure() without a message.
                ArrayList<Request> requests = (ArrayList<Request>) JsonParser.parseEntitiesFromJson(data, Request.class);

                historyApiListener.onHistoryListLoaded(requests);
            }

            @Override
            public void onSuccess() {
                // Unlike HelpApi, an empty history is not turned into an empty list; the listener
                // gets onSuccess() instead, so callers must handle both callbacks.
                super.onSuccess();

                historyApiListener.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);

                historyApiListener.onFailure(errorMessage);
            }
        });
    }
}
