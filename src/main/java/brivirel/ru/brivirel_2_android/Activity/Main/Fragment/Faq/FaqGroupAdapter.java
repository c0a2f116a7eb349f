/*
 * Feeds an ExpandableListView with FAQ groups as parent rows and each group's questions as child
 * rows. The owning fragment creates the adapter empty, then hands it the loaded list through
 * setFaqGroupsList, which triggers a redraw. Every count, lookup and row binding afterwards
 * indexes into that one shared list. Group rows swap an arrow icon and toggle spacer, body and
 * divider views by expansion state. Child rows show a trailing spacer and shadow only under the
 * last question of a group.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.Faq.FaqGroup;
import brivirel.ru.brivirel_2_android.R;

class FaqGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Starts as an empty list, so getGroupCount returns 0 and the list draws nothing until data
     * arrives.
     */
    private ArrayList<FaqGroup> faqGroupsList = new ArrayList<>();

    FaqGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference rather than copying it. notifyDataSetChanged makes the
     * view re-read group and child counts; without it the new data would not appear until some
     * other redraw.
     */
    void setFaqGroupsList(ArrayList<FaqGroup> faqGroupsList) {
        this.faqGroupsList = faqGroupsList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return faqGroupsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes the position is in range; ExpandableListView only asks for positions below
        // getGroupCount.
        return faqGroupsList.get(groupPosition).getQuestions().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqGroupsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return faqGroupsList.get(groupPosition).getQuestions().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the plain positions, so group 2 has id 2 and child 0 of any group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list supplies one, and inflates the layout only for new
        // rows.
        if (convertView == null) {
            final LayoutInflater layoutInflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.fragment_faq_group_view, null);
        }
        TextView textViewGroupText = ((TextView) convertView
                .findViewById(R.id.text_view_group));
        textViewGroupText.setText(faqGroupsList.get(groupPosition).getName());

        View listViewTransparentBlock = convertView.findViewById(R.id.list_view_transparent_block);
        View groupView = convertView.findViewById(R.id.group_view);
        View groupDivider = convertView.findViewById(R.id.group_divider);
        ImageView imageViewGroupArrow = convertView.findViewById(R.id.image_view_group_arrow);

        // Both branches set all four views because a recycled row keeps whatever state its
        // previous group left. For example, an expanded row reused for a collapsed group would
        // otherwise keep its up arrow and hidden body.
        if (isExpanded) {
            imageViewGroupArrow.setImageResource(R.drawable.ic_arrow_up);
            listViewTransparentBlock.setVisibility(View.GONE);
            groupView.setVisibility(View.GONE);
            groupDivider.setVisibility(View.VISIBLE);
        } else {
            imageViewGroupArrow.setImageResource(R.drawable.ic_arrow_down);
            listViewTransparentBlock.setVisibility(View.VISIBLE);
            groupView.setVisibility(View.VISIBLE);
            groupDivider.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {

        if (convertView == null) {
            final LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.fragment_faq_child_view, null);
        }

        TextView textViewChildText = ((TextView) convertView
                .findViewById(R.id.text_view_child));
        // String.valueOf calls toString on the question object, so the displayed text depends on
        // that class's toString.
        textViewChildText.setText(String.valueOf(faqGroupsList.get(groupPosition).getQuestions().get(childPosition)));

        View transparentBlock = convertView
                .findViewById(R.id.list_view_transparent_block_child);

        View listViewChildShadow = convertView
                .findViewById(R.id.list_view_child_shadow);

        // The spacer and shadow close off the visual block after the last question. As in the
        // group branch, both cases are set explicitly so recycled rows don't carry them into the
        // middle of a group.
        if (isLastChild){
            transparentBlock.setVisibility(View.VISIBLE);
            listViewChildShadow.setVisibility(View.VISIBLE);
        } else {
            transparentBlock.setVisibility(View.GONE);
            listViewChildShadow.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the fragment's child-click listener receive taps on questions.
        return true;
    }
}
