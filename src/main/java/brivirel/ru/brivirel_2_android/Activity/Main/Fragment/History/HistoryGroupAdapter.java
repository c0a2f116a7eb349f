/*
 * Binds each Request of a replaceable list to a list_view_history_items row, showing the request
 * number, the technician's organisation name and the formatted creation date. The fragment hands
 * over each freshly loaded list through setServiceRequestArrayList, which swaps the reference and
 * asks the ListView to redraw. getView first stores the row in the view field and only then calls
 * prepareViews, which looks the child widgets up in that row. As a result the widget fields always
 * point at the row currently being bound.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.History;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Technician.Technician;
import brivirel.ru.brivirel_2_android.R;

/**
 * Класс-адаптер для заявок в истории
 */

class HistoryGroupAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Starts empty so getCount returns zero before the first load; setServiceRequestArrayList
     * replaces this reference with the caller's list instead of filling it.
     */
    private ArrayList<Request> serviceRequestArrayList;
    private LayoutInflater layoutInflater;

    /**
     * Row bound by the latest getView call; prepareViews reads its widgets from here, so it must
     * be assigned before prepareViews runs.
     */
    private View view;
    private TextView textViewHistoryTitle;
    private TextView textViewHistoryOrganizationName;
    private TextView textViewHistoryDate;
    private LinearLayout historyContent;


    HistoryGroupAdapter(Context context)
    {
        this.context = context;
        serviceRequestArrayList = new ArrayList<>();
        layoutInflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    void setServiceRequestArrayList(ArrayList<Request> arrayList)
    {
        this.serviceRequestArrayList = arrayList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount()
    {
        return serviceRequestArrayList.size();
    }


    @Override
    public Object getItem(int i)
    {
        return serviceRequestArrayList.get(i);
    }


    @Override
    public long getItemId(int i)
    {
        // The position doubles as the ID, so an ID names a slot in the current list, not a
        // particular request.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        this.view = convertView;
        if (view == null){
            view = layoutInflater.inflate(R.layout.list_view_history_items, parent, false);
        }

        Request request = serviceRequestArrayList.get(position);

        prepareViews();

        // The pattern gives the short weekday, day, short month name, year and 24-hour time, in
        // the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss", Locale.getDefault());

        textViewHistoryTitle.setText("Заявка № " + request.getRequestId());

        // Shown when there is no technician, when the technician has no organisation, or when the
        // organisation name is empty.
        String organizationName = "Организация не выбрана";
        Technician technician = request.getTechnician();

        if (technician != null && request.getTechnician().getOrganization() != null) {
            String name = request.getTechnician().getOrganization().getName();

            if (name.length() != 0) {
                organizationName = name;
            }
        }

        textViewHistoryOrganizationName.setText(organizationName);
        request.assignStatusColor(request.getStatus());
        textViewHistoryDate.setText(sdf.format(request.getCreateDate()));

        // Tags the row content with its index in the current list.
        historyContent.setTag(position);

        return view;
    }

    private void prepareViews() {
        textViewHistoryTitle = view.findViewById(R.id.history_title);
        textViewHistoryOrganizationName = view.findViewById(R.id.history_organization_name);
        textViewHistoryDate = view.findViewById(R.id.history_date);
        historyContent = view.findViewById(R.id.historyListContent);
    }
}
