/*
 * Shows tariffs as pages of a ViewPager, loaded through the tariff API. An optional tariffId extra
 * selects the mode. With an id, only the matching tariff is shown, the page indicator is hidden
 * and the adapter runs in preview mode with no select button. Without one, every tariff is shown,
 * the pager opens on the tariff marked selected, and the select button sends the current page's
 * tariff to setTariff and then updates the selected flags locally. The adapter and the tariffList
 * field share the same list, so the pager's current index addresses the tariff on the visible
 * page.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Tariff;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.TariffApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Tariff.Tariff;
import brivirel.ru.brivirel_2_android.Model.Utils.ActionListener;
import brivirel.ru.brivirel_2_android.R;

public class TariffActivity extends BaseActivity {

  //=== VARIABLES ===

  //== UI ==

  private ViewPager viewPager;
  private LinearLayout linearLayoutContentTariff;
  private TextView textViewEmptyMessage;
  private CircleIndicator indicator;
  private View view;

  //== LOGIC ==

  private ArrayList<Tariff> tariffList;
  private TariffAdapter tariffAdapter;
  private String tariffId;

  //=== LIFECYCLE ===

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_tariff);
    setTitle("Тариф");

    // The empty string marks show-all mode; every later branch compares tariffId with it.
    Bundle args = getIntent().getExtras();
    if (args != null){
      tariffId = args.getString("tariffId");
    }else{
      tariffId = "";
    }

    // tariffId must be set first, because prepareViews creates the adapter in preview mode or
    // selection mode depending on it.
    prepareViews();
    loadList();
  }

  //=== INTERNAL ===

  //== BUSINESS ==

  private void loadList(){
    App.getInstance().api.getTariffApi().getTariffList(new TariffApiListener(){
      @Override
      public void onTariffListLoaded(ArrayList<Tariff> tariffArrayList) {
        super.onTariffListLoaded(tariffArrayList);
        if (!tariffId.equals("")) {
          ArrayList<Tariff> matchingTariffs = new ArrayList<>();
          for (Tariff tariff : tariffArrayList){
            // The tariff id is turned into a string by concatenation, so it can be compared with
            // the extra. Each match hands the growing list to tryShowTariffList again.
            if ((tariff.getTariffId() + "").equals(tariffId)){
              matchingTariffs.add(tariff);
              tryShowTariffList(matchingTariffs);
            }
          }
          // In preview mode the indicator is hidden even when nothing matched.
          indicator.setVisibility(View.GONE);
        }else{
          tryShowTariffList(tariffArrayList);
        }
        hideProgressBar();
      }

      @Override
      public void onSuccess() {
        super.onSuccess();
        hideProgressBar();
      }

      @Override
      public void onFailure(String message) {
        super.onFailure(message);
        hideProgressBar();
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
      }
    });
  }

  private void tryShowTariffList(ArrayList<Tariff> tariffArrayList){
    tariffAdapter.setTariffArrayList(tariffArrayList);
    tariffList = tariffArrayList;

    // For an empty list, the content and empty-message views keep whatever visibility the layout
    // gives them.
    if (tariffArrayList.size() != 0){
      linearLayoutContentTariff.setVisibility(View.VISIBLE);
      textViewEmptyMessage.setVisibility(View.GONE);
      // A local variable found again from the root view; it hides the indicator field of the same
      // name.
      CircleIndicator indicator = view.findViewById(R.id.view_pager_indicator);
      if (!tariffId.equals("")) {
        indicator.setVisibility(View.INVISIBLE);
      }else {
        indicator.setViewPager(viewPager);
        int positionCurrentlySelected = 0;
        // If several tariffs are flagged as selected, the last one wins. If none is, the pager
        // opens on page 0.
        for (int i = 0; i < tariffArrayList.size(); i++){
          if (tariffArrayList.get(i).isSelected()){
            positionCurrentlySelected = i;
          }
        }
        viewPager.setCurrentItem(positionCurrentlySelected);
      }
    }

    hideProgressBar();
  }

  private ActionListener prepareActionListener(){
    ActionListener actionListener = new ActionListener(){
      @Override
      public void tariffButtonPressed() {
        super.tariffButtonPressed();
        // The current pager index picks the tariff because the button itself carries no tariff.
        final Tariff tariff = tariffList.get(viewPager.getCurrentItem());
        App.getInstance().api.getTariffApi().setTariff(tariff, new TariffApiListener(){
          @Override
          public void onTariffChanged() {
            super.onTariffChanged();
            for (Tariff tariffFromList : tariffList){
              // After the server confirms, only the tariff with the chosen id is flagged as
              // selected and all others are cleared.
              if (tariffFromList.getTariffId() == tariff.getTariffId()){
                tariffFromList.setSelected(true);
              }else{
                tariffFromList.setSelected(false);
              }
            }
            // The adapter returns POSITION_NONE, so this rebuilds every page and the buttons show
            // the new selected state.
            tariffAdapter.notifyDataSetChanged();
            Snackbar.make(view, "Тариф выбран", Snackbar.LENGTH_SHORT).show();
          }

          @Override
          public void onFailure(String message) {
            super.onFailure(message);
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
          }
        });
      }
    };
    return actionListener;
  }

  private void prepareViews(){
    // root content view, used as the snackbar anchor and to find the indicator
    view = findViewById(android.R.id.content);
    indicator = findViewById(R.id.view_pager_indicator);
    viewPager = findViewById(R.id.view_pager);
    linearLayoutContentTariff = findViewById(R.id.content_tariff);
    textViewEmptyMessage = findViewById(R.id.text_view_empty_list_message);
    // Preview mode, with no select button, is used exactly when a tariffId was passed in.
    if (!tariffId.equals("")) tariffAdapter = new TariffAdapter(getApplicationContext(), prepareActionListener(), true);
    else tariffAdapter = new TariffAdapter(getApplicationContext(), prepareActionListener(), false);
    viewPager.setAdapter(tariffAdapter);
  }

}
