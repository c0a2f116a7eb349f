/*
 * Backs the blocked-organisations list: each Organization becomes a list_view_blacklist_items row
 * with its name and, if blocked, a coloured status label. Tapping a row's content area puts that
 * organisation into the shared App instance and opens OrganizationInfoActivity from the adapter's
 * context. The fragment replaces the whole list through setOrganizationArrayList, which triggers a
 * redraw.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Activity.OrganizationInfo.OrganizationInfoActivity;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Organization.Organization;
import brivirel.ru.brivirel_2_android.R;

/**
 * Класс-адаптер для списка организаций в ЧС
 */

class OrganizationListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Empty until the first setOrganizationArrayList call, so the list shows no rows before the
     * first load.
     */
    private ArrayList<Organization> organizationArrayList;
    private LayoutInflater layoutInflater;


    OrganizationListAdapter(Context context)
    {
        this.context = context;
        organizationArrayList = new ArrayList<>();
        layoutInflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Captures only the position and reads the organisation from the list at click time, so after
     * a list swap a click resolves against the new list.
     */
    private View.OnClickListener prepareOrganizationContentClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInstance().organization = organizationArrayList.get(position);

                // Started from the context given to the constructor, which the fragment passes as
                // its activity.
                Intent intent = new Intent(context, OrganizationInfoActivity.class);
                context.startActivity(intent);
            }
        };
    }


    void setOrganizationArrayList(ArrayList<Organization> arrayList) {
        this.organizationArrayList = arrayList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return organizationArrayList.size();
    }


    @Override
    public Object getItem(int i) {
        return organizationArrayList.get(i);
    }


    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so an ID names a slot, not a particular organisation.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_view_blacklist_items, parent, false);
        }

        Organization organization = organizationArrayList.get(position);

        TextView textViewOrganizationTitle = view.findViewById(R.id.text_view_organization_title);
        TextView textViewOrganizationStatus = view.findViewById(R.id.text_view_organization_status);


        textViewOrganizationTitle.setText(organization.getName());

        LinearLayout content = view.findViewById(R.id.content_organization);
        // Set again on every bind, because a recycled row still holds the listener for the
        // position it showed before.
        content.setOnClickListener(prepareOrganizationContentClickListener(position));

        // Both branches set visibility, so a recycled row that showed a blocked organisation never
        // keeps its label for an unblocked one.
        if (organization.isBlocked()) {
            textViewOrganizationStatus.setVisibility(View.VISIBLE);
            textViewOrganizationStatus.setText("Заблокирована");
            textViewOrganizationStatus.setTextColor(Color.parseColor("#ff2919"));
        } else {
            textViewOrganizationStatus.setVisibility(View.GONE);
        }

        return view;
    }
}
