/*
 * A ViewPager adapter that inflates one page per tariff: the name, three formatted prices, a list
 * of advantages and a select button. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged destroys and re-instantiates every page, which refreshes the button labels
 * after a selection. In preview mode the button is hidden. Otherwise every button shares one click
 * listener that calls ActionListener.tariffButtonPressed, and the caller works out the tariff from
 * the pager position.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Tariff;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.RealmList;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Helper.PriceHelper.PriceHelper;
import brivirel.ru.brivirel_2_android.Model.Tariff.Tariff;
import brivirel.ru.brivirel_2_android.Model.Utils.ActionListener;
import brivirel.ru.brivirel_2_android.R;

class TariffAdapter extends PagerAdapter {

  private Context context;
  private ArrayList<Tariff> tariffArrayList;
  private ActionListener actionListener;
  private LayoutInflater layoutInflater;
  private boolean isPreview;

  /**
   * The adapter starts with an empty list, so getCount is 0 until setTariffArrayList is called.
   */
  TariffAdapter(Context context, ActionListener actionListener, boolean isPreview){
    this.context = context;
    this.actionListener = actionListener;
    tariffArrayList = new ArrayList<>();
    this.isPreview = isPreview;

    layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Keeps the caller's list reference, so changes the caller makes to its elements show up after
   * the next notify.
   */
  void setTariffArrayList(ArrayList<Tariff> tariffArrayList) {
    this.tariffArrayList = tariffArrayList;
    this.notifyDataSetChanged();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View itemView = layoutInflater.inflate(R.layout.content_fragment_tariff, container, false);
    fillItemView(position, itemView);
    container.addView(itemView);
    return itemView;
  }

  @Override
  public int getCount() {
    return tariffArrayList.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as the key object, so identity of view and key
    // is enough.
    return view.equals(object);
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager treat every existing page as gone after each notify, which
    // forces a full rebind.
    return POSITION_NONE;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  private void fillItemView(int position, View view){
    // If the layout has no advantages list, the method returns before setting the texts and the
    // button, and the page stays unfilled.
    if (view == null) return;

    TextView title;
    TextView specialistPrice;
    TextView diagnosticPrice;
    TextView hourPrice;
    Tariff tariff;
    title = view.findViewById(R.id.text_view_tariff_title);
    specialistPrice = view.findViewById(R.id.text_view_price_specialist);
    diagnosticPrice = view.findViewById(R.id.text_view_price_diagnostic);
    hourPrice = view.findViewById(R.id.text_view_price_hour);

    tariff = tariffArrayList.get(position);

    ListView listView = view.findViewById(R.id.tariffListGroup);
    if (listView == null) {
      return;
    }
    RealmList<String> advantages = tariff.getAdvantages();
    listView.setAdapter(new TariffAdvantagesListAdapter(context, advantages));

    title.setText(tariff.getName());
    // Each price goes through PriceHelper.formatPrice before display.
    specialistPrice.setText(new PriceHelper().formatPrice(tariff.getRequestCost()));
    diagnosticPrice.setText(new PriceHelper().formatPrice(tariff.getDiagnosisCost()));
    hourPrice.setText(new PriceHelper().formatPrice(tariff.getCostPerHour()));

    prepareButtonSelectTariff(view, tariff);
  }

  private void prepareButtonSelectTariff(View view, Tariff tariff){
    Button buttonSelectTariff = view.findViewById(R.id.button_select_tariff);

    if (isPreview){
      buttonSelectTariff.setVisibility(View.GONE);
    }else {
      // The tariff that is already selected gets a disabled button, so it cannot be selected
      // again.
      if (tariff.isSelected()) {
        buttonSelectTariff.setEnabled(false);
        buttonSelectTariff.setText("Выбрано");
        buttonSelectTariff.setTextColor(Color.parseColor("#2ea8e6"));
      } else {
        buttonSelectTariff.setText("Выбрать");
        buttonSelectTariff.setEnabled(true);
        buttonSelectTariff.setTextColor(Color.parseColor("#fefeff"));
      }
      // Every page gets the same listener, so the listener cannot tell which page's button was
      // pressed.
      buttonSelectTariff.setOnClickListener(onButtonSelectTariffClick);
    }
  }

  //=== LISTENERS ===

  private View.OnClickListener onButtonSelectTariffClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      actionListener.tariffButtonPressed();
    }
  };

}
