/*
 * Checks the request history screen, drawer entry 1, against the fake backend. Requests are
 * created and one is given a technician. Rows must show titles and organization names, and tapping
 * a row must open the screen that matches the request's status. Status changes pushed by the
 * server must reach the listed items, and the toolbar action must start a new request. Other cases
 * cover an empty history and leaving the screen before the list arrives. openHistory waits for the
 * web socket to connect before opening the list, so server pushes are observed; the row helpers
 * build fresh views through the adapter.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.History;

import android.Manifest;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import brivirel.ru.brivirel_2_android.Activity.ConfirmCostWork.ConfirmCostWorkActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.ChooseAddress.ChooseAddressFragment;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.Map.TrackingMasterActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.Activity.SearchMaster.SearchMasterActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.WebSocket.WebSocketHandler;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;

public class HistoryListFragmentTest extends AppTestBase {

    @Test
    public void listsRequestsOpensThemByStatusRefreshesOnUpdatesAndStartsANewOne() {
        signIn();
        int waiting = createRequest().getRequestId();
        int taken = createRequest().getRequestId();
        // Resetting the in-memory request means the rows and the request set on click can only
        // come from the server's list.
        App.getInstance().request = new Request(); // as after a restart of the app
        // Only the later request gets a technician, and it is expected at row 0. The technician is
        // what gives that row an organization name while the other shows the "none chosen" text.
        backend.assignTechnician(taken, 1);
        MainActivity main = openHistory();
        ListView list = main.findViewById(R.id.history_group_list_view);
        // A single footer plus a stopped refresh indicator is taken as the sign that the first
        // load has finished.
        waitFor(() -> list.getFooterViewsCount() == 1 && !refreshing(main));

        assertEquals("Заявка № " + taken, rowText(list, 0, R.id.history_title));
        assertEquals("СервисПлюс", rowText(list, 0, R.id.history_organization_name));
        assertEquals("Заявка № " + waiting, rowText(list, 1, R.id.history_title));
        assertEquals("Организация не выбрана", rowText(list, 1, R.id.history_organization_name));
        // A request with a technician opens its details, while a request still waiting opens the
        // search screen. Each click must also make that request the app's current one.
        assertOpens(main, list, 0, RequestInfoActivity.class, taken);
        assertOpens(main, list, 1, SearchMasterActivity.class, waiting);

        // The status change arrives through the socket, so the test polls the adapter's Request
        // object until it reports 5 instead of asserting at once.
        backend.setStatus(taken, 5);
        waitFor(() -> ((Request) list.getItemAtPosition(0)).getStatus() == 5);
        assertOpens(main, list, 0, TrackingMasterActivity.class, taken);
        // Status 7 is sent with a cost of 1500.0, and a row in that state opens the cost
        // confirmation screen.
        backend.setStatus(taken, 7, 1500.0, null);
        waitFor(() -> ((Request) list.getItemAtPosition(0)).getStatus() == 7);
        assertOpens(main, list, 0, ConfirmCostWorkActivity.class, taken);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The next-step toolbar action replaces the main content with the address chooser, which
        // starts a new request.
        toolbar.getMenu().performIdentifierAction(R.id.action_next_step, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ChooseAddressFragment);
    }

    @Test
    public void anEmptyHistoryShowsTheEmptyView() {
        signIn();
        MainActivity main = openHistory();
        // With no requests the refresh simply ends, and the empty view is expected to be visible.
        waitFor(() -> !refreshing(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view_history_list).getVisibility());
    }

    @Test
    public void leavingBeforeTheListArrivesIsNoCrash() {
        signIn();
        createRequest();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(MainActivity.class);
        // Unlike openMenu, openMenuNow is used here to switch screens without waiting for the
        // list. The comments mark the intended order.
        openMenuNow(main, 1); // the list is asked for
        ListView list = main.findViewById(R.id.history_group_list_view);
        openMenuNow(main, 0); // and the screen left before the answer
        // The list reference still belongs to the history screen that has left. The test passes if
        // its footer appears without an exception.
        waitFor(() -> list.getFooterViewsCount() == 1);
    }

    /** Opens the app's main screen and picks "История обращений" in its drawer menu. */
    private MainActivity openHistory() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(MainActivity.class);
        // webSocket is a private field of the activity, read by reflection so the test can wait
        // for the push channel.
        WebSocketHandler socket = ReflectionHelpers.getField(main, "webSocket");
        waitFor(socket::isConnected);
        openMenu(main, 1);
        waitFor(() -> main.findViewById(R.id.history_group_list_view) != null);
        return main;
    }

    private static boolean refreshing(MainActivity main) {
        return ((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout_history_group)).isRefreshing();
    }

    private static String rowText(ListView list, int position, int id) {
        // Passing null as the convert view forces the adapter to inflate and bind a new row for
        // the given position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void assertOpens(MainActivity main, ListView list, int position, Class<?> screen, int requestId) {
        // The position doubles as the row id. Afterwards the started activity's class and the
        // app's current request are both checked.
        list.performItemClick(null, position, position);
        assertEquals(screen.getName(), nextStarted(main));
        assertEquals(requestId, App.getInstance().request.getRequestId());
    }
}
