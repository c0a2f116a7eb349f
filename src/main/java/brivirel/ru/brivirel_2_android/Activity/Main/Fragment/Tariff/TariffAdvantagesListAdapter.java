/*
 * Lists the advantage strings of one tariff in a ListView, one row each. getView reuses the row
 * passed in as convertView and inflates a new one only when none is given. getItem returns the
 * string and getItemId returns the position.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Tariff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import brivirel.ru.brivirel_2_android.R;

class TariffAdvantagesListAdapter extends BaseAdapter {

  private List<String> tariffAdvantagesArrayList;
  private LayoutInflater layoutInflater;

  TariffAdvantagesListAdapter(Context context, List<String> tariffAdvantagesArrayList){
    this.tariffAdvantagesArrayList = tariffAdvantagesArrayList;
    this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View view = convertView;
    // A null convertView means there is no recycled row to reuse, so a new one is inflated.
    if (view == null) {
      view = layoutInflater.inflate(R.layout.list_view_tariff_items, parent, false);
    }

    TextView textView = view.findViewById(R.id.text_view_advantage);

    textView.setText(tariffAdvantagesArrayList.get(position));

    return view;
  }

  @Override
  public int getCount() {
    return tariffAdvantagesArrayList.size();
  }

  @Override
  public Object getItem(int position) {
    return tariffAdvantagesArrayList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the id, so ids follow the order of the list and do not stay with an
    // item.
    return position;
  }

}
