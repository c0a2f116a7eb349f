/*
 * Shows the available tariffs as swipeable pages and lets the user pick one. onCreate reads an
 * optional tariffId argument, and an empty string stands for no argument. onCreateView builds the
 * adapter and pager, then requests the list. The load callback narrows the list to the matching
 * tariff when an id was given and passes the result to tryShowTariffList. That method fills the
 * adapter and the tariffList field. The button listener reads tariffList at the pager's current
 * page when the user selects a tariff.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Tariff;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.TariffApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Tariff.Tariff;
import brivirel.ru.brivirel_2_android.Model.Utils.ActionListener;
import brivirel.ru.brivirel_2_android.R;

public class TariffFragment extends BaseFragment {

    private View view;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private LinearLayout linearLayoutContentTariff;
    private TextView textViewEmptyMessage;
    private TariffAdapter tariffAdapter;
    private ArrayList<Tariff> tariffList;
    private String tariffId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives null from getString, so later tariffId.equals calls assume the
            // key is present whenever arguments exist.
            this.tariffId = args.getString("tariffId");
        } else {
            tariffId = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_tariff, container, false);
        getActivity().setTitle(getResources().getString(R.string.navigation_tariff_text));
        // Views and the adapter must exist before loadList, because its callbacks write into both.
        prepareViews(view);
        loadList();
        return view;
    }

    private void loadList() {
        App.getInstance().api.getTariffApi().getTariffList(new TariffApiListener() {
            @Override
            public void onTariffListLoaded(ArrayList<Tariff> tariffArrayList) {
                super.onTariffListLoaded(tariffArrayList);
                // With an id given, matches are found by comparing the id's string form, so a
                // numeric id 7 matches the argument "7".
                if (!tariffId.equals("")) {
                    ArrayList<Tariff> matchingTariffs = new ArrayList<>();
                    for (Tariff tariff : tariffArrayList) {
                        String idString = tariff.getTariffId() + "";
                        if (idString.equals(tariffId)) {
                            matchingTariffs.add(tariff);
                            // Each match appends to the same list and redraws it, so the final
                            // call shows every match.
                            tryShowTariffList(matchingTariffs);
                        }
                    }
                    // The indicator is looked up only once a non-empty list has been shown, so it
                    // can still be null here.
                    if (indicator != null) {
                        indicator.setVisibility(View.GONE);
                    }
                } else {
                    tryShowTariffList(tariffArrayList);
                }
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                hideProgressBar();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                hideProgressBar();
                Snackbar.make(view, error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void tryShowTariffList(ArrayList<Tariff> tariffArrayList) {
        tariffAdapter.setTariffArrayList(tariffArrayList);
        // The adapter and tariffList get the same list, so a pager position indexes both.
        tariffList = tariffArrayList;
        // On an empty list the adapter is still updated, but the content and empty-message
        // visibility are left unchanged.
        if (tariffArrayList.size() != 0) {
            linearLayoutContentTariff.setVisibility(View.VISIBLE);
            textViewEmptyMessage.setVisibility(View.GONE);
            indicator = view.findViewById(R.id.view_pager_indicator);
            if (!tariffId.equals("")) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setViewPager(viewPager);
                int lastSelectedTariffPosition = 0;
                // Opens on the last tariff flagged as selected; flags [false, true, true] give
                // position 2, and none flagged gives 0.
                for (int i = 0; i < tariffArrayList.size(); i++) {
                    if (tariffArrayList.get(i).isSelected()) {
                        lastSelectedTariffPosition = i;
                    }
                }
                viewPager.setCurrentItem(lastSelectedTariffPosition);
            }
        }
        hideProgressBar();
    }

    private ActionListener prepareActionListener() {
        return new ActionListener() {
                @Override
                public void tariffButtonPressed() {
                    super.tariffButtonPressed();
                    // The current pager page is the index into tariffList, which holds the list
                    // the adapter shows.
                    Tariff tariff = tariffList.get(viewPager.getCurrentItem());
                    App.getInstance().api.getTariffApi().setTariff(tariff, new TariffApiListener() {
                        @Override
                        public void onTariffChanged() {
                            super.onTariffChanged();
                            // Only tariffs with the chosen id end up selected, and every other
                            // tariff is cleared; the adapter then redraws the pages.
                            for (Tariff tariffFromList : tariffList) {
                                if (tariffFromList.getTariffId() == tariff.getTariffId()) {
                                    tariffFromList.setSelected(true);
                                } else {
                                    tariffFromList.setSelected(false);
                                }
                            }
                            tariffAdapter.notifyDataSetChanged();
                            Snackbar.make(view, "Тариф выбран", Snackbar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(String error) {
                            super.onFailure(error);
                            Snackbar.make(view, error, Snackbar.LENGTH_SHORT).show();
                        }
                    });
            }
        };
    }

    private void prepareViews(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        linearLayoutContentTariff = view.findViewById(R.id.content_tariff);
        textViewEmptyMessage = view.findViewById(R.id.text_view_empty_list_message);
        if (!tariffId.equals("")) {
            // The third adapter argument is true exactly when the fragment was opened for a single
            // tariff id.
            tariffAdapter = new TariffAdapter(getActivity().getApplicationContext(), prepareActionListener(), true);
        } else {
            tariffAdapter = new TariffAdapter(getActivity().getApplicationContext(), prepareActionListener(), false);
        }
        viewPager.setAdapter(tariffAdapter);
    }
}
