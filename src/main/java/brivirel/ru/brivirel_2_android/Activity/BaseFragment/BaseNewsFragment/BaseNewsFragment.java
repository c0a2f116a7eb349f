/*
 * Shows client news as a paged, month-grouped list with pull-to-refresh. Each page request starts
 * at the number of items already loaded: a refresh resets to 0, and scrolling to the end asks for
 * the page at newsList.size(). isLoading keeps requests to one at a time, and isAllLoaded stops
 * paging once the API listener calls onSuccess. Every page is appended to newsList, regrouped by
 * prepareNewsList into headers and items, and handed whole to BaseNewsAdapter.
 */
package brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseNewsFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.NewsApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.News.News;
import brivirel.ru.brivirel_2_android.Model.News.SectionTitle;
import brivirel.ru.brivirel_2_android.R;

public class BaseNewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public BaseNewsAdapter newsGroupAdapter;

    public ListView listViewNews;
    public ArrayList<News> newsList;
    private TextView emptyView;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set by onSuccess; while it is true, tryLoadNextListPart only stops the spinner.
     */
    public boolean isAllLoaded;
    /**
     * True from the start of a request until its page, success or failure callback arrives.
     */
    public boolean isLoading;

    /**
     * getNews requests only the client type.
     */
    public static final Integer NEWS_TYPE_CLIENT = 1;
    public static final Integer NEWS_TYPE_TECHNICIAN = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Adds the shared progress overlay to the container; the null return is ignored and this
        // fragment's own layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        FragmentActivity activity = getActivity();
        activity.setTitle(getResources().getString(R.string.navigation_messages_text));
        View view = inflater.inflate(R.layout.fragment_news_group, container, false);
        isLoading = false;
        newsList = new ArrayList<News>();
        // Created before prepareViews so that setupListView can attach it.
        newsGroupAdapter = new BaseNewsAdapter(getActivity());
        prepareViews(view);

        return view;
    }

    public void prepareViews(View view) {
        setupListView(view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyView = view.findViewById(R.id.emptyView);
        // Posted rather than called, so the first load runs from the main thread queue after
        // onCreateView has returned.
        swipeRefreshLayout.post(this::reloadData);

        listViewNews.setOnScrollListener(prepareScrollListenerByListViewNews());
        isAllLoaded = false;
    }

    public void setupListView(View view) {
        listViewNews = view.findViewById(R.id.list_view_news);
        listViewNews.setAdapter(newsGroupAdapter);
    }

    private AbsListView.OnScrollListener prepareScrollListenerByListViewNews() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Load the next page once the end of the list becomes visible
                if ((visibleItemCount > 0) && (firstVisibleItem + visibleItemCount ==
                        totalItemCount)) {
                    // The offset is the count already held. For example, 20 items plus the footer,
                    // with first 15 and 6 visible, gives 15 + 6 = 21 = total, so the next page
                    // starts at 20.
                    tryLoadNextListPart(newsList.size());
                }
            }
        };
    }

    public void reloadData(){
        // A fresh list makes the next page replace the old items instead of appending to them; the
        // adapter keeps showing the old rows until that page arrives.
        newsList = new ArrayList<>();
        isAllLoaded = false;
        tryLoadNextListPart(0);
    }

    public void addFooterToListView(){
        // The list's own context: the answer may come after the fragment left its activity.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(listViewNews.getContext()).inflate(R
                .layout.list_view_footer, null);
        // Added only once; the false argument makes the footer unselectable.
        if (listViewNews.getFooterViewsCount() == 0){
            listViewNews.addFooterView(linearLayout, null, false);
        }
    }

    public void tryLoadNextListPart(Integer start) {
        // A call while a load is running, or after the end was reached, only clears the spinner.
        if (isAllLoaded == false && isLoading == false) {
            isLoading = true;
            swipeRefreshLayout.setRefreshing(true);
            getNews(start);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void getNews(int start) {
        App.getInstance().api.getNewsApi().getNewsList(NEWS_TYPE_CLIENT, start, new NewsApiListener() {
            @Override
            public void onNewsListLoaded(List<News> news) {
                super.onNewsListLoaded(news);
                tryShowNews(news);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Treated as the end of the feed: paging stops until reloadData resets the flag.
                isAllLoaded = true;
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                // isAllLoaded stays false, so a later scroll or pull can retry the same offset.
                showToast(error);
            }
        });
    }

    public void tryShowNews(List<News> news) {
        // Appends the page, then rebuilds the whole sectioned list from all items, so headers stay
        // correct across page boundaries.
        newsList.addAll(news);
        newsGroupAdapter.setNewsArrayList(prepareNewsList(newsList));
        if(newsList.size() != 0){
            listViewNews.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            addFooterToListView();
        } else{
            // An empty result shows emptyView; listViewNews is not hidden here.
            emptyView.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
    }

    // Inserts a month/year section header before each group of news items
    private ArrayList<Object> prepareNewsList(ArrayList<News> newsList) {
        ArrayList<Object> arrayList = new ArrayList<>();
        // Starting at 0/0 forces a header before the first dated item, since a real date has a
        // year above 0 and cannot match.
        Integer month = 0;
        Integer year = 0;
        for (News news : newsList) {
            // Undated items are added without a header and leave the current group unchanged.
            if (news.getTime() != null){
                Integer newsMonth = convertDateToMonth(news.getTime());
                Integer newsYear = convertDateToYear(news.getTime());

                // For example, items dated March, March and April 2020 give [header 2/2020, item,
                // item, header 3/2020, item], because months count from 0.
                if ((month == 0 && year == 0) || newsMonth.equals(month) == false || newsYear
                        .equals(year) == false) {
                    arrayList.add(new SectionTitle(newsMonth.toString(), newsYear.toString()));
                    month = newsMonth;
                    year = newsYear;
                }
            }
            arrayList.add(news);
        }
        return arrayList;
    }

    private Integer convertDateToMonth(Date date) {
        // Uses the device's default time zone, so an item near midnight at the end of a month can
        // fall into either month depending on the device.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // 0-based: January is 0 and December is 11, matching the adapter's month-name array.
        return cal.get(Calendar.MONTH);
    }

    private Integer convertDateToYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from offset 0 through the same guard, so a pull during a
        // running load only stops the spinner.
        reloadData();
    }
}
