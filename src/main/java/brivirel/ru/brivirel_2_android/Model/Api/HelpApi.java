/*
 * Loads the client's FAQ groups from client/help/faq with a GET that sends no parameters. It
 * passes them to a HelpApiListener as a list, or passes on the server's error message.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import java.util.ArrayList;

import org.json.JSONArray;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.HelpApiListener;
import brivirel.ru.brivirel_2_android.Model.Faq.FaqGroup;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class HelpApi extends PrivateApi {
    private static final String API_ACTION_GET_FAQ = "faq";

    /**
     * Fetches the FAQ groups. An empty array routes to the no-argument onSuccess, which hands
     * helpApiListener an empty list.
     */
    public void getFaqList(final HelpApiListener helpApiListener) {
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_HELP + API_ACTION_GET_FAQ, null, new ApiListener() {
            @Override
            public void onSuccess(JSONArray data) throws Exception {
                super.onSuccess(data);

                // Each array element is parsed as a FaqGroup; a parse error is thrown on to
                // BaseApi, which reports onFailure() instead.
                ArrayList<FaqGroup> faqList = (ArrayList<FaqGroup>) JsonParser.parseEntitiesFromJson(data, FaqGroup.class);

                helpApiListener.onFaqGroupLoaded(faqList);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                helpApiListener.onFaqGroupLoaded(new ArrayList<FaqGroup>());
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);

                helpApiListener.onFailure(errorMessage);
            }
        });
    }
}
