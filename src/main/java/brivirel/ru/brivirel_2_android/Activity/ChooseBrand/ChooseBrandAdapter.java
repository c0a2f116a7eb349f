/*
 * Feeds device brands into the brand list, each row showing the brand's toString text and its
 * image loaded through Picasso. The list starts empty and is replaced wholesale by
 * setDeviceBrandsArrayList, which triggers a redraw. getView reuses recycled rows and rebinds the
 * text, image and click listener on every call. Tapping a row's content area stores that brand on
 * the app-wide request object and opens UIPickerActivity.
 */
package brivirel.ru.brivirel_2_android.Activity.ChooseBrand;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Activity.Picker.UIPickerActivity;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceBrand;
import brivirel.ru.brivirel_2_android.R;

class ChooseBrandAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DeviceBrand> deviceBrandsArrayList;
    private LayoutInflater layoutInflater;

    ChooseBrandAdapter(Context context) {
        this.context = context;
        deviceBrandsArrayList = new ArrayList<>();
        // The inflater is taken once from the given context and reused for every new row.
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void setDeviceBrandsArrayList(ArrayList<DeviceBrand> deviceBrandsArrayList) {
        // The caller's list is kept by reference, not copied, and must not be null because
        // getCount calls size() on it.
        this.deviceBrandsArrayList = deviceBrandsArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceBrandsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceBrandsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not stay tied to a brand when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when the list view offers no recycled one.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_view_brand_items, parent, false);
        }
        if (deviceBrandsArrayList != null) {
            DeviceBrand deviceBrand = deviceBrandsArrayList.get(position);
            // The listener holds the brand weakly; get() returns it while the adapter's list still
            // references it, and null once it has been dropped and collected.
            WeakReference<DeviceBrand> weakDeviceBrand = new WeakReference<>(deviceBrand);
            TextView textViewBrand = view.findViewById(R.id.text_view_brand_text);
            textViewBrand.setText(deviceBrand.toString());
            ImageView imageView = view.findViewById(R.id.image_view_brand);
            String imageUrl = deviceBrand.getImage();

            // A null or empty URL loads the error drawable directly; otherwise the same drawable
            // is shown as a placeholder while the URL loads.
            if ((imageUrl != null) && (imageUrl.length() != 0)) {
                Picasso.get().load(imageUrl).placeholder(R.drawable.ic_img_error).into(imageView);
            } else {
                Picasso.get().load(R.drawable.ic_img_error).into(imageView);
            }
            LinearLayout mainBrandContent = view.findViewById(R.id.brand_content);
            mainBrandContent.setTag(position);
            // A fresh listener is attached on each bind so a recycled row reports the brand at its
            // current position, not its old one.
            mainBrandContent.setOnClickListener(prepareOnContentClickListener(weakDeviceBrand));
        }
        return view;
    }

    private View.OnClickListener prepareOnContentClickListener(WeakReference<DeviceBrand> weakDeviceBrand) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen brand is recorded before the picker screen is started from the
                // adapter's context.
                App.getInstance().request.setDeviceBrand(weakDeviceBrand.get());
                Intent intent = new Intent(context, UIPickerActivity.class);
                context.startActivity(intent);
            }
        };
    }

}
