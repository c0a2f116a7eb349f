/*
 * Feeds a Spinner with Schedule entries, showing each entry's description both in the closed
 * spinner and in its drop-down list. setSchedules replaces the whole list and asks the spinner to
 * redraw. Until it is called the list is empty and nothing is shown. Row views are inflated only
 * when the spinner passes no view to reuse.
 */
package brivirel.ru.brivirel_2_android.Activity.Picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.Schedule.Schedule;
import brivirel.ru.brivirel_2_android.R;

class SpinnerChildAdapter extends BaseAdapter
{

    private LayoutInflater layoutInflater;
    /**
     * Starts empty rather than null so getCount returns 0 before any data arrives.
     */
    private ArrayList<Schedule> schedules = new ArrayList<>();

    SpinnerChildAdapter(Context context)
    {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void setSchedules(ArrayList<Schedule> schedules)
    {
        // Keeps the caller's list itself, not a copy.
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return schedules.size();
    }

    @Override
    public Object getItem(int position)
    {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.spinner_item, parent, false);
        }

        // A reused view may still show another entry's text, so the description is set on every
        // call.
        Schedule schedule = schedules.get(position);

        ((TextView)convertView.findViewById(R.id.text_view_spinner_parent_item)).setText(schedule.getDescription());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The drop-down row uses its own layout and text view id, separate from the closed
            // spinner's row.
            convertView = layoutInflater.inflate(R.layout.spinner_item_dropdown, parent, false);
        }
        Schedule schedule = schedules.get(position);
        ((TextView)convertView.findViewById(R.id.text_view_spinner_dropdown_item)).setText(schedule.getDescription());

        return convertView;
    }
}
