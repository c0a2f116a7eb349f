/*
 * Drives the news screen against the test backend. After sign-in it opens menu entry 3 in
 * MainActivity, then scrolls the list to its last row to trigger paging until the fragment reports
 * everything loaded. It then checks the month headers, that each item appears once, and that
 * tapping a news row opens FaqAndMessagesInfoActivity with the item's title and description.
 */
package brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseNewsFragment;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import brivirel.ru.brivirel_2_android.Activity.FaqAndMessageInfo.FaqAndMessagesInfoActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.News.News;
import brivirel.ru.brivirel_2_android.Model.News.SectionTitle;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BaseNewsFragmentTest extends AppTestBase {

    @Test
    public void newsAreGroupedByMonthPagedToTheEndAndOpenOnTap() {
        signIn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(MainActivity.class);
        openMenu(main, 3);
        BaseNewsFragment fragment = (BaseNewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The first page holds 10 items. Also waiting for isLoading to clear keeps the test from
        // acting while a request is still in flight.
        waitFor(() -> fragment.newsList.size() == 10 && !fragment.isLoading);

        ListView list = fragment.listViewNews;
        // Selecting the last row scrolls the list to its end, which makes the fragment ask for the
        // next page; that page brings the total to 14.
        list.setSelection(fragment.newsGroupAdapter.getCount() - 1);
        waitFor(() -> fragment.newsList.size() == 14 && !fragment.isLoading);
        list.setSelection(fragment.newsGroupAdapter.getCount() - 1);
        // The second scroll to the end must leave the fragment with isAllLoaded set, and the
        // checks below still expect 14 distinct titles.
        waitFor(() -> fragment.isAllLoaded);

        BaseNewsAdapter adapter = fragment.newsGroupAdapter;
        List<String> sections = new ArrayList<>();
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof SectionTitle) {
                // Headers are checked through the text getView renders, month name and year
                // together, rather than through the SectionTitle fields.
                sections.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text_view_message_date))
                        .getText().toString());
            } else {
                titles.add(((News) row).getTitle());
            }
        }
        // Headers run newest first and each month appears once. That shows items are grouped by
        // month across page boundaries, not page by page.
        assertEquals(Arrays.asList("Сентябрь 2024", "Август 2024", "Июль 2024", "Июнь 2024", "Май 2024",
                "Апрель 2024", "Март 2024", "Февраль 2024", "Январь 2024"), sections);
        // A HashSet of 14 titles fails if paging repeated or dropped an item, given distinct
        // titles in the backend data.
        assertEquals("every news item once, none skipped", 14, titles.size());

        // Position 0 is the newest month's header, so position 1 is the first news item.
        News first = (News) adapter.getItem(1);
        adapter.getView(1, null, list).findViewById(R.id.news_content).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FaqAndMessagesInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getTitle(), open.getStringExtra("question"));
        assertEquals(first.getDescription(), open.getStringExtra("answer"));
    }
}
