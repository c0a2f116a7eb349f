/*
 * Supplies rows for a menu list. Each row shows a MainMenuItem's icon, taken from a resource id or
 * else from its bitmap. Unless the adapter was built small, the row also shows the item's title,
 * drawn larger for the row whose position equals the selected item. Row views are reused through
 * ScrollListHelper, so every bound property is set again on each call.
 */
package brivirel.ru.brivirel_2_android.Helper.MainMenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivirel.ru.brivirel_2_android.Model.Utils.ScrollListHelper;
import brivirel.ru.brivirel_2_android.R;

public class MainMenuAdapter extends BaseAdapter {
    private Context context;
    private List<MainMenuItem> list;
    /**
     * Position of the highlighted row; getView unboxes it for each position when titles are shown,
     * so it must be set before the list first draws in that mode.
     */
    private Integer selectedItem;
    private boolean isSmall;

    public MainMenuAdapter(Context context, List<MainMenuItem> items, boolean isSmall) {
        this.context = context;
        this.list = items;
        this.isSmall = isSmall;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Integer selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MainMenuItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainMenuItem currentItem = list.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = ScrollListHelper.getReusableView(convertView, R.layout.menu_item, parent, inflater);
        ImageView icon = convertView.findViewById(R.id.menu_icon);

        // An icon id of 0 marks a bitmap icon, since MainMenuItem's bitmap constructors leave the
        // id at 0.
        if (currentItem.getIcon() == 0) {
            icon.setImageBitmap(currentItem.getBitmap());
        } else {
            icon.setImageResource(currentItem.getIcon());
        }

        if (!isSmall) {
            TextView titleTextView = convertView.findViewById(R.id.menu_title);
            // Both branches set the size explicitly because a reused row may still carry the size
            // from its previous position.
            if (selectedItem == position) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.selectedMenuItem));
            } else {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.unselectedMenuItem));
            }
            titleTextView.setText(currentItem.getTitle());
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the list is not reordered.
        return position;
    }

}
