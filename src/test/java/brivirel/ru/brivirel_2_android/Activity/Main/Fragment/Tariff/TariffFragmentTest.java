/*
 * Tests tariff selection, drawer entry 2, and the single-tariff preview reached from a request's
 * details. In the pager, the chosen tariff's button is disabled and reads "Выбрано". Picking
 * another tariff must move that label. After leaving and coming back, the pager must open on the
 * saved page. In the preview, only the request's tariff is listed, with its select button and the
 * page indicator hidden. openTariffs waits for three tariffs and at least one attached page;
 * page() finds a page's select button by its title among the attached children.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Tariff;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TariffFragmentTest extends AppTestBase {

    @Test
    public void choosingATariffInThePagerIsSavedAndReopensOnIt() {
        signIn();
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = openTariffs(main);
        assertEquals(0, pager.getCurrentItem());
        // The current tariff is shown as already chosen, so its button is disabled.
        assertFalse(page(pager, "Стандарт").isEnabled());
        assertEquals("Выбрано", page(pager, "Стандарт").getText().toString());

        pager.setCurrentItem(1);
        // Page 1 is made current first, so its view is attached and can be found by title before
        // clicking.
        page(pager, "Оптимальный").performClick();
        waitFor(() -> "Выбрано".equals(page(pager, "Оптимальный").getText().toString()));
        assertTrue(page(pager, "Стандарт").isEnabled());

        openMenu(main, 6);
        waitFor(() -> main.findViewById(R.id.view_pager) == null);
        ViewPager reopened = openTariffs(main);
        // Reopening the screen must start the pager on the tariff saved by the earlier click.
        assertEquals(1, reopened.getCurrentItem());
    }

    @Test
    public void requestDetailsPreviewShowsOnlyTheRequestsTariff() {
        signIn();
        createRequest();
        RequestInfoActivity info = launch(RequestInfoActivity.class);
        ListView rows = info.findViewById(R.id.list_view_request_info);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The row title is matched exactly, including its trailing space, and that row's
            // button opens the tariff preview.
            if (((TextView) row.findViewById(R.id.text_view_request_info_title)).getText().toString().equals("Тариф ")) {
                row.findViewById(R.id.button_request_call_master).performClick();
            }
        }
        // peek leaves the intent queued. It is only inspected, then used to launch the preview.
        Intent preview = shadowOf(info).peekNextStartedActivity();
        assertEquals(TariffActivity.class.getName(), preview.getComponent().getClassName());

        Activity tariff = launch(TariffActivity.class, preview);
        ViewPager pager = tariff.findViewById(R.id.view_pager);
        // The adapter fills asynchronously, so the test waits for any page before asserting there
        // is exactly one.
        waitFor(() -> pager.getAdapter().getCount() > 0);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, page(pager, "Стандарт").getVisibility());
        assertEquals(View.GONE, tariff.findViewById(R.id.view_pager_indicator).getVisibility());
    }

    private static ViewPager openTariffs(MainActivity main) {
        openMenu(main, 2);
        waitFor(() -> main.findViewById(R.id.view_pager) != null);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // page() searches only attached children, so at least one child must exist besides the
        // three tariffs being counted.
        waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
        return pager;
    }

    /** The select button of the pager page showing the named tariff. */
    private static Button page(ViewPager pager, String name) {
        // Pages the ViewPager has not attached as children are not searched. A title on such a
        // page ends in the AssertionError below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.text_view_tariff_title)).getText().toString())) {
                return page.findViewById(R.id.button_select_tariff);
            }
        }
        throw new AssertionError("no page for " + name);
    }
}
