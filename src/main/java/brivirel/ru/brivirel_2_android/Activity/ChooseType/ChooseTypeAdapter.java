/*
 * Feeds device types into the type list, each row showing the type's toString text and an image
 * loaded through Picasso. setDeviceTypesArrayList replaces the initially empty list and triggers a
 * redraw. Recycled rows are reused, and their text, image and click listener are rebound on every
 * getView call. Tapping a row stores the type on the app-wide request object and opens
 * ChooseBrandActivity, the next selection step.
 */
package brivirel.ru.brivirel_2_android.Activity.ChooseType;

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

import brivirel.ru.brivirel_2_android.Activity.ChooseBrand.ChooseBrandActivity;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceType;
import brivirel.ru.brivirel_2_android.R;

class ChooseTypeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DeviceType> deviceTypesArrayList;
    private LayoutInflater layoutInflater;

    ChooseTypeAdapter(Context context) {
        this.context = context;
        // Starting with an empty list lets the list view render zero rows before data arrives.
        deviceTypesArrayList = new ArrayList<>();
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void setDeviceTypesArrayList(ArrayList<DeviceType> deviceTypesArrayList) {
        // The list is kept by reference and must be non-null, since getCount and getItem call into
        // it directly.
        this.deviceTypesArrayList = deviceTypesArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceTypesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceTypesArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id, so ids are not tied to a specific type.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when no recycled view is passed in.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_view_device_items, parent, false);
        }
        if (deviceTypesArrayList != null) {
            DeviceType deviceType = deviceTypesArrayList.get(position);
            // The click listener reads the type through this weak reference, which yields null
            // only once the list no longer holds the type and it has been collected.
            WeakReference<DeviceType> weakDeviceType = new WeakReference<>(deviceType);
            TextView textViewDeviceType = view.findViewById(R.id.text_view_device_text);
            textViewDeviceType.setText(deviceType.toString());

            LinearLayout mainViewContent = view.findViewById(R.id.device_content);
            ImageView imageView = view.findViewById(R.id.image_view_type);
            String imageUrl = deviceType.getImage();
            // A null or empty URL shows the error drawable directly; otherwise that drawable is
            // the placeholder during the download.
            if ((imageUrl != null) && (imageUrl.length() != 0)) {
                Picasso.get().load(imageUrl).placeholder(R.drawable.ic_img_error).into(imageView);
            } else {
                Picasso.get().load(R.drawable.ic_img_error).into(imageView);
            }
            mainViewContent.setTag(position);
            // A new listener is set on each bind so a recycled row opens with the type at its
            // current position.
            mainViewContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type is recorded on the request before the brand screen starts, and that
                    // screen is launched from the adapter's context.
                    App.getInstance().request.setDeviceType(weakDeviceType.get());
                    Intent intent = new Intent(context, ChooseBrandActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

}
