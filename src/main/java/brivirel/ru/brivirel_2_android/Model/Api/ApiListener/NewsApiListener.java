/*
 * Callback for a news list load. The list handler does nothing by default, and both inherited
 * failure overloads are overridden with empty bodies, so errors are ignored unless a subclass
 * overrides them again.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import java.util.List;

import brivirel.ru.brivirel_2_android.Model.News.News;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class NewsApiListener extends BaseListener {
    public void onNewsListLoaded(List<News> newsList) {};

    @Override
    public void onFailure(String error) {

    }

    @Override
    public void onFailure() {

    }
}
