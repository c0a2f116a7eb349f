/*
 * Covers the FAQ screen reached from menu entry 5 of MainActivity. With the backend's faq data
 * removed, the load must still end with an empty list. With data present, the groups show, and
 * clicking a question starts FaqAndMessagesInfoActivity with that question as the title and its
 * answer as the text.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Faq;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import brivirel.ru.brivirel_2_android.Activity.FaqAndMessageInfo.FaqAndMessagesInfoActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FaqGroupListFragmentTest extends AppTestBase {

    @Test
    public void anEmptyFaqEndsTheLoading() {
        // The backend's private state is reached by reflection, and its faq entry is removed
        // before the screen opens, so the load returns no groups.
        JsonObject data = ReflectionHelpers.getField(ReflectionHelpers.getField(backend, "state"), "data");
        data.remove("faq");
        ExpandableListView list = openFaq().findViewById(R.id.faq_group_fragment);
        // openFaq returning at all shows the load ended with the list visible, even though there
        // are zero groups.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void groupsLoadAndAQuestionOpensItsAnswer() {
        MainActivity main = openFaq();
        ExpandableListView list = main.findViewById(R.id.faq_group_fragment);
        // With groups present, the empty view is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.empty_view_faq).getVisibility());

        FaqGroupAdapter adapter = (FaqGroupAdapter) list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        // Group 1, the second group, renders as Оплата.
        assertEquals("Оплата", ((TextView) adapter.getGroupView(1, false, null, list)
                .findViewById(R.id.text_view_group)).getText().toString());

        // Expanding first gives the child a flat list position. performItemClick needs that flat
        // index to reach the child-click handling.
        list.expandGroup(1);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        list.performItemClick(adapter.getChildView(1, 1, true, null, list), flat, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FaqAndMessagesInfoActivity.class.getName(), open.getComponent().getClassName());

        // The recorded intent is launched to check that the extras are rendered, not only set.
        FaqAndMessagesInfoActivity info = launch(FaqAndMessagesInfoActivity.class, open);
        // Child 1 of group 1 is this question, shown as the title.
        assertEquals("Как потратить бонусы?", info.getTitle().toString());
        assertEquals("Включите переключатель «Списать баллы» на экране выбора способа оплаты.",
                text(info, R.id.text_view_info_answer));
    }

    /** Signs in, opens "Справочная информация" and waits for the load to end with the list shown. */
    private MainActivity openFaq() {
        signIn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(MainActivity.class);
        openMenu(main, 5);
        ExpandableListView list = main.findViewById(R.id.faq_group_fragment);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return main;
    }
}
