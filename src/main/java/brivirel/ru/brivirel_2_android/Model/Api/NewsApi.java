/*
 * Fetches one page of news items and hands them to a NewsApiListener. getNewsList puts the type
 * and offset into RequestParams and calls the inherited sendRequest with a GET on the common news
 * list path. An anonymous ApiListener turns the reply into callbacks: a JSON array is parsed into
 * News objects, and a bare success or a failure message is passed straight on.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.NewsApiListener;
import brivirel.ru.brivirel_2_android.Model.News.News;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class NewsApi extends PrivateApi {
    private static final String API_ACTION_GET_NEWS = "list";

    /**
     * Both values are sent exactly as given, so the caller pages through the list by advancing
     * offset between calls.
     */
    public void getNewsList(Integer type, Integer offset, final NewsApiListener newsApiListener){
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("offset", offset);
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_COMMON + API_CONTROLLER_NEWS + API_ACTION_GET_NEWS, params, new ApiListener() {
            @Override
            public void onSuccess(JSONArray response) throws Exception {
                super.onSuccess(response);
                // JsonParser maps each array element to a News, and the whole list goes to
                // onNewsListLoaded. Every override first calls super, so the ApiListener base
                // still runs its own handling.
                List<News> newsList = (List<News>) JsonParser.parseEntitiesFromJson(response, News.class);
                newsApiListener.onNewsListLoaded(newsList);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                newsApiListener.onSuccess();
            }

            @Override
            public void onFailure() {
                super.onFailure();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                newsApiListener.onFailure(msg);
            }
        });
    }
}
