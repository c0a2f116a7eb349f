/*
 * Fetches the default rating entries from the common rating controller and passes them to a
 * RatingApiListener. The reply is a JSON array that JsonParser turns into Rating objects. Failures
 * are forwarded as their message.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import java.util.ArrayList;

import org.json.JSONArray;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RatingApiListener;
import brivirel.ru.brivirel_2_android.Model.Rating.Rating;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class RatingApi extends PrivateApi {
    private static final String API_ACTION_GET_RATING_LIST = "defaults";

    public void getRatingList(final RatingApiListener ratingApiListener){
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_COMMON + API_CONTROLLER_RATING + API_ACTION_GET_RATING_LIST, null, new ApiListener() {
            @Override
            public void onSuccess(JSONArray response) throws Exception {
                super.onSuccess(response);
                // Each array element becomes one Rating. The list is cast to ArrayList before it
                // is handed to onRatingListLoaded.
                ArrayList<Rating> ratingList = (ArrayList<Rating>) JsonParser.parseEntitiesFromJson(response, Rating.class);
                ratingApiListener.onRatingListLoaded(ratingList);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                ratingApiListener.onFailure(msg);
            }
        });
    }
}
