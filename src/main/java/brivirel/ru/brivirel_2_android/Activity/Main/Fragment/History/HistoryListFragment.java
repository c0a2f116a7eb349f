/*
 * Shows the user's requests as a pull-to-refresh list and opens a screen for a tapped request,
 * chosen by that request's status. Every load goes through reloadData, which turns the spinner on
 * and asks the history API for the list. The listener then fills HistoryGroupAdapter through
 * tryShowHistory, toggles the empty view and footer, and clears the spinner, or shows the error in
 * a Snackbar. Loads start on resume, once after the first layout pass, on swipe, and on a
 * RequestUpdatedEvent when no load is already running. prepareViews runs in onCreateView before
 * any of them, because they all use the fields it sets.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.History;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;
import brivirel.ru.brivirel_2_android.Activity.ConfirmCostWork.ConfirmCostWorkActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.Map.TrackingMasterActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.Activity.SearchMaster.SearchMasterActivity;
import brivirel.ru.brivirel_2_android.Event.RequestUpdatedEvent;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.HistoryApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.R;

/**
 * Класс фрагмента "Мои заявки"
 */

public class HistoryListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView historyGroupListView;
    private HistoryGroupAdapter historyGroupAdapter;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View historyContentView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_history_group, container, false);
        // Without this flag onCreateOptionsMenu is not called, so the create-request action would
        // not appear.
        setHasOptionsMenu(true);

        getActivity().setTitle(getResources().getString(R.string.history_title));
        prepareViews(v);
        return v;
    }


    /**
     * Создание меню справа в заголовке tool bar'а
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_menu_add_new_request, menu);
    }


    /**
     * Обработка нажатия по элементам меню
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the create action is handled here; every item, including this one, is still passed
        // on to the base handler.
        if (id == R.id.action_next_step) {
            // Assumes the host is MainActivity; any other host makes this cast throw
            // ClassCastException.
            MainActivity activity = (MainActivity) getActivity();
            activity.goToCreateRequest();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        super.onResume();
       reloadData();
    }


    /**
     * Запуск новой активити в зависимости от статуса заявки
     */
    private void startNewActivity(Request request)
    {
        Intent newIntent;
        // The tapped request is stored in the shared App instance before the switch, so it is set
        // even when the status matches no case.
        App.getInstance().request = request;

        // New requests open master search, technician-on-the-way opens live tracking, completed
        // opens cost confirmation, and the eleven listed statuses open the info screen; any other
        // status opens nothing.
        switch (request.getStatus())
        {
            case Request.STATUS_NEW:
                newIntent = new Intent(getActivity(), SearchMasterActivity.class);
                startActivity(newIntent);
                break;

            case Request.STATUS_TECHNICIAN_ON_THE_WAY:
                newIntent = new Intent(getActivity(), TrackingMasterActivity.class);
                startActivity(newIntent);
                break;

            case Request.STATUS_COMPLETED:
                newIntent = new Intent(getActivity(), ConfirmCostWorkActivity.class);
                startActivity(newIntent);
                break;

            case Request.STATUS_ACCEPTED:
            case Request.STATUS_NOT_ACCEPTED:
            case Request.STATUS_CONFIRMED:
            case Request.STATUS_CANCELLED:
            case Request.STATUS_WORK_IN_PROGRESS:
            case Request.STATUS_NOT_COMPLETED:
            case Request.STATUS_ON_HOLD:
            case Request.STATUS_COMPLETION_CONFIRMED:
            case Request.STATUS_IS_PAID:
            case Request.STATUS_ACCEPTED_ORDER_RESCHEDULING_BY_CLIENT:
            case Request.STATUS_ACCEPTED_FROM_OPERATOR:

                newIntent = new Intent(getActivity(), RequestInfoActivity.class);
                startActivity(newIntent);
                break;
        }
    }


    /**
     * Инициализация всех View
     */
    private void prepareViews(View v) {
        historyGroupListView = v.findViewById(R.id.history_group_list_view);
        historyGroupAdapter = new HistoryGroupAdapter(getActivity());
        historyGroupListView.setAdapter(historyGroupAdapter);
        historyGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startNewActivity((Request) historyGroupAdapter.getItem(position));
            }
        });

        emptyView = v.findViewById(R.id.empty_view_history_list);

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout_history_group);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        // Posting defers the first load until the layout is attached, so the spinner turned on in
        // reloadData can be drawn; onResume also calls reloadData.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });

        historyContentView = v.findViewById(R.id.content_history);
    }


    private void addFooterToListView() {

        // Создается view с footer'ом и вставляется в listview, если его там ещё нет
        // Inflated from the list's own context: the answer may come after the fragment left its
        // activity.
        LinearLayout footerLinearLayout =
                (LinearLayout) LayoutInflater.from(historyGroupListView.getContext()).inflate(R.layout.list_view_footer, null);

        // The footer is attached only while the list has none, so repeated successful loads never
        // stack footers.
        if (historyGroupListView.getFooterViewsCount() == 0) {
            historyGroupListView.addFooterView(footerLinearLayout, null, false);
        }
    }




    private void reloadData() {

        // Turned on before the request so that onRequestUpdatedEvent sees a load in progress and
        // does not start another.
        swipeRefreshLayout.setRefreshing(true);

        App.getInstance().api.getHistoryApi().getHistoryList(new HistoryApiListener() {
            @Override
            public void onHistoryListLoaded(ArrayList<Request> arrayList) {
                super.onHistoryListLoaded(arrayList);
                // The list arrives here; tryShowHistory both fills the adapter and clears the
                // spinner.
                tryShowHistory(arrayList);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Also cleared in tryShowHistory; a second false changes nothing.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String errorString) {
                super.onFailure(errorString);
                swipeRefreshLayout.setRefreshing(false);
                // The API's error text is shown unchanged, anchored to the content view found in
                // prepareViews.
                Snackbar.make(historyContentView, errorString, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Gives the adapter the loaded list. A non-empty list makes the list view visible, hides the
     * placeholder and adds the footer. An empty list only shows the placeholder and leaves the
     * list's visibility and any earlier footer untouched.
     */
    private void tryShowHistory(ArrayList<Request> arrayList) {
        historyGroupAdapter.setServiceRequestArrayList(arrayList);

        if (arrayList.size() != 0) {
            historyGroupListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            addFooterToListView();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setRefreshing(false);
    }




    /**
     * Called for each RequestUpdatedEvent delivered on the event bus; the refreshing check keeps
     * an update that arrives during a load from starting a parallel request.
     */
    @Subscribe
    public void onRequestUpdatedEvent(RequestUpdatedEvent event) {

        if (!swipeRefreshLayout.isRefreshing()) {
            reloadData();
        }
    }

    @Override
    public void onRefresh() {
        reloadData();
    }
}
