/*
 * Exercises the service-centre list, drawer entry 4, and its details screen. The blocking button
 * is toggled twice: the first time must show the "blocked" dialog and relabel the button, and the
 * second time must unblock. After each toggle the main activity is cycled through pause, stop,
 * restart and resume, so the list reloads and shows or hides the row's status label. The activity
 * is built through an ActivityController, unlike the launch helper, so the test can drive this
 * lifecycle. Helpers open the list once its data and footer are in, build row views through the
 * adapter, and wait for the result dialog.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Organization;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.OrganizationInfo.OrganizationInfoActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrganizationListFragmentTest extends AppTestBase {

    @Test
    public void listDetailsThenBlockAndUnblockAnOrganization() {
        signIn();
        // Keeping the controller is what lets the test restart the same activity later and watch
        // the list reload.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = openList(main);
        assertEquals("СервисПлюс", text(row(list, 0), R.id.text_view_organization_title));
        // An organization that is not blocked has its status label hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.text_view_organization_status).getVisibility());

        OrganizationInfoActivity info = openDetails(main, list);
        assertEquals("СервисПлюс", info.getTitle().toString());
        assertEquals("Холодильник, Стиральная машина, Посудомоечная машина.", text(info, R.id.text_view_organization_types));
        assertEquals("Samsung, LG, Bosch, Indesit.", text(info, R.id.text_view_organizations_brands));
        assertEquals(4.5f, ((RatingBar) info.findViewById(R.id.rating_bar_organization_rating)).getRating(), 0.01);
        assertEquals("Заблокировать", text(info, R.id.button_block_organization));
        toggle(info, "Организация заблокирована");
        assertEquals("Разблокировать", text(info, R.id.button_block_organization));

        // back on the list, it reloads from the server
        controller.pause().stop().restart().resume();
        // Row views are rebuilt from the adapter on each poll, so the wait observes new data after
        // the reload.
        waitFor(() -> row(list, 0).findViewById(R.id.text_view_organization_status).getVisibility() == View.VISIBLE);
        assertEquals("Заблокирована", text(row(list, 0), R.id.text_view_organization_status));

        toggle(openDetails(main, list), "Организация разблокирована");
        controller.pause().stop().restart().resume();
        waitFor(() -> row(list, 0).findViewById(R.id.text_view_organization_status).getVisibility() == View.GONE);
    }

    private static ListView openList(MainActivity main) {
        openMenu(main, 4);
        waitFor(() -> main.findViewById(R.id.blacklist_group_fragment) != null);
        ListView list = main.findViewById(R.id.blacklist_group_fragment);
        // The adapter count includes the footer, so three organizations plus one footer means the
        // list is filled.
        waitFor(() -> list.getAdapter().getCount() == 3 + list.getFooterViewsCount() && list.getFooterViewsCount() == 1);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static OrganizationInfoActivity openDetails(MainActivity main, ListView list) {
        // Clicking a freshly bound row must start the details activity. The captured intent is
        // checked and then used to launch it.
        row(list, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OrganizationInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Launching with the captured intent passes along whatever extras the list put in it.
        return launch(OrganizationInfoActivity.class, intent);
    }

    private static void toggle(OrganizationInfoActivity info, String message) {
        info.findViewById(R.id.button_block_organization).performClick();
        // The dialog appears only after the server answers, so the test polls for it. Dismissing
        // it afterwards means a later toggle's wait only ends when a new dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }
}
