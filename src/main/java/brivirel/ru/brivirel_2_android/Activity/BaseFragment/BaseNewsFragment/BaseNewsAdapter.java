/*
 * Feeds a ListView a mixed list of SectionTitle headers and News items and picks the row layout by
 * the exact class of each entry. News rows show a title and description, and tapping their content
 * area opens FaqAndMessagesInfoActivity with both. Header rows show a month name and a year. Rows
 * are reused through ScrollListHelper.getReusableView, and setNewsArrayList swaps the whole list
 * and then refreshes the view.
 */
package brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseNewsFragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Activity.FaqAndMessageInfo.FaqAndMessagesInfoActivity;
import brivirel.ru.brivirel_2_android.Model.News.News;
import brivirel.ru.brivirel_2_android.Model.News.SectionTitle;
import brivirel.ru.brivirel_2_android.Model.Utils.ScrollListHelper;
import brivirel.ru.brivirel_2_android.R;

public class BaseNewsAdapter extends BaseAdapter {

    public LayoutInflater layoutInflater;
    public Context context;
    private ArrayList<Object> newsArrayList;
    public int selectedIndex;

    /**
     * Twelve month names indexed from 0, matching the Calendar.MONTH numbers that BaseNewsFragment
     * stores in SectionTitle.
     */
    public static final DateFormatSymbols myDateFormatSymbols = new DateFormatSymbols() {
        @Override
        public String[] getMonths() {
            return new String[]{"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
                    "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
        }
    };

    public BaseNewsAdapter(Context c) {
        context = c;
        newsArrayList = new ArrayList();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedIndex = -1;
    }

    /**
     * Keeps the given list by reference without copying it, then tells the ListView to redraw.
     */
    void setNewsArrayList(ArrayList<Object> arrayList) {
        newsArrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newsArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return newsArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes whenever entries are inserted
        // before it.
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        Object object = newsArrayList.get(position);
        // This is an exact class match, so a subclass of SectionTitle or News matches neither
        // branch.
        if (object.getClass() == SectionTitle.class) {
            view = getSectionView((SectionTitle) object, convertView, parent);
        } else if (object.getClass() == News.class) {
            view = getNewsView((News) object, position, convertView, parent);
        }
        return view;
    }

    private View getNewsView(News news, final int position, View convertView, ViewGroup parent) {
        View view = getNewsViewWithHelper(convertView, parent);

        TextView newsTitle = view.findViewById(R.id.text_view_news_title);
        TextView newsDescription = view.findViewById(R.id.text_view_news_text);
        newsTitle.setText(news.getTitle());
        newsDescription.setText(news.getDescription());

        LinearLayout linearLayoutMessageContent = view.findViewById(R.id.news_content);
        setupNewsContent(linearLayoutMessageContent, position, news);
        return view;
    }

    public void setupNewsContent(LinearLayout linearLayoutMessageContent, final int position,
                                 final News news) {
        // Tapping the content area opens the detail screen for this row's news item.
        linearLayoutMessageContent.setOnClickListener(v -> {
            startActivity(news);
        });
    }

    public View getNewsViewWithHelper(View convertView, ViewGroup parent) {
        return ScrollListHelper.getReusableView(convertView, R.layout.list_view_messages_items,
                parent, layoutInflater);
    }

    public void startActivity(News news) {
        // Title and description travel as the extras "question" and "answer".
        Intent intent = new Intent(context, FaqAndMessagesInfoActivity.class);
        intent.putExtra("question", news.getTitle());
        intent.putExtra("answer", news.getDescription());
        context.startActivity(intent);
    }

    public View getSectionView(SectionTitle section, View convertView, ViewGroup parent) {
        View view = ScrollListHelper.getReusableView(convertView,
                R.layout.list_view_messages_section, parent, layoutInflater);
        TextView textView = view.findViewById(R.id.text_view_message_date);

        // The stored month is a 0-based Calendar.MONTH number as text, so "2" with year "2020"
        // shows the third name followed by 2020.
        int month = Integer.valueOf(section.getMonth());

        textView.setText(myDateFormatSymbols
                .getMonths()[month] + " " + section.getYear());
        return view;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

}
