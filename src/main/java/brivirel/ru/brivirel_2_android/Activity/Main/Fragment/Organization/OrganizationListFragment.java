/*
 * Shows the blocked-organisations screen: a ListView backed by OrganizationListAdapter and filled
 * from the organization API. prepareViews must run first, since it creates the adapter and shows
 * the progress bar that the load callbacks later hide. The list is requested in onCreateView and
 * again in every onStart, so returning to the screen reloads it. A loaded list replaces the
 * adapter's list, and a non-empty one also reveals the list and adds the footer. A failure shows
 * the API's error text in a Snackbar.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Organization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.OrganizationApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Organization.Organization;
import brivirel.ru.brivirel_2_android.R;

/**
 * Класс фрагмента "Черный список организаций"
 */

public class OrganizationListFragment extends BaseFragment {

    private OrganizationListAdapter organizationListAdapter;
    private ListView listViewOrganizationList;
    /**
     * Root of the inflated layout; prepareViews finds its widgets here and failure Snackbars are
     * anchored to it.
     */
    private View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_blacklist_group, container, false);

        getActivity().setTitle(R.string.navigation_blacklist_text);

        prepareViews();

        // On first display onStart follows and calls loadList again, so two requests are started.
        loadList();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadList();
    }


    /**
     * Инициализация всех View
     */
    private void prepareViews() {

        listViewOrganizationList = view.findViewById(R.id.blacklist_group_fragment);
        // Keeps the scrollbar shown instead of letting it fade out.
        listViewOrganizationList.setScrollbarFadingEnabled(false);

        organizationListAdapter = new OrganizationListAdapter(getActivity());
        listViewOrganizationList.setAdapter(organizationListAdapter);

        showProgressBar();
    }


    private void loadList() {
        App.getInstance().api.getOrganizationApi().getOrganizationList(new OrganizationApiListener() {
            @Override
            public void onOrganizationListLoaded(ArrayList<Organization> arrayList) {
                super.onOrganizationListLoaded(arrayList);
                organizationListAdapter.setOrganizationArrayList(arrayList);
                // An empty result leaves the list's visibility unchanged and adds no footer.
                if (arrayList.size() != 0) {
                    listViewOrganizationList.setVisibility(View.VISIBLE);
                    addFooterToListView();
                }

                hideProgressBar();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                hideProgressBar();
            }

            @Override
            public void onFailure(String errorString) {
                super.onFailure(errorString);
                Snackbar.make(view, errorString, Snackbar.LENGTH_SHORT).show();
                hideProgressBar();
            }
        });
    }


    private void addFooterToListView() {

        // Uses the host activity's inflater, so the fragment must still be attached when the
        // answer arrives.
        LinearLayout footerLinearLayout =
                (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.list_view_footer, null);

        // This guard keeps a single footer however many times the list reloads.
        if (listViewOrganizationList.getFooterViewsCount() == 0) {
            listViewOrganizationList.addFooterView(footerLinearLayout, null, false);
        }
    }
}
