/*
 * Robolectric tests of the search screen shown while the backend looks for a technician. open()
 * signs in, creates a request whose server copy stays in App, and launches SearchMasterActivity.
 * The screen counts down the search time from the request's creation date and reacts to
 * RequestUpdatedEvent on the default EventBus. Tests post those events directly, or after
 * connect() let the backend push them. For this request, status 1 brings the found dialog and
 * status 4 the not-found dialog, while a successful cancel stops any reaction to later events.
 */
package brivirel.ru.brivirel_2_android.Activity.SearchMaster;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Event.RequestUpdatedEvent;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.TimeSettings.TimeSettings;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchMasterActivityTest extends AppTestBase {
    private SearchMasterActivity search;
    /**
     * The server-assigned id, used to address events to this request or, with +1, to another one.
     */
    private int requestId;

    /** Creates a request as UIPickerActivity does, keeps the server's answer in App, opens the search. */
    private void open() {
        signIn();
        requestId = createRequest().getRequestId();
        search = launch(SearchMasterActivity.class);
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed one reads as null.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void liveAssignmentShowsTheFoundDialogAndOpensTheRequest() {
        open();
        idleFor(2000);
        String left = ((TextView) search.findViewById(R.id.text_view_timer)).getText().toString();
        // Two seconds into the search, the timer reads four minutes and some seconds, for example
        // 4:58.
        assertTrue(left, left.matches("4:[0-5]\\d"));

        connect();
        // Assigning through the backend after connect() is pushed to the screen and leaves App's
        // request at status 1.
        backend.assignTechnician(requestId);
        waitFor(() -> dialog() != null);
        assertEquals("На Вашу заявку подобран специалист", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(RequestInfoActivity.class.getName(), nextStarted(search));
        // RequestInfoActivity is started before MainActivity, and nextStarted pops them in that
        // order.
        assertEquals(MainActivity.class.getName(), nextStarted(search));
        assertEquals(1, (int) App.getInstance().request.getStatus());
    }

    @Test
    public void countdownEndsInTheWaitText() {
        signIn();
        // As when the history list reopens a request created 299 s ago (search time 300 s)
        App.getInstance().request.setCreateDate(new Date(System.currentTimeMillis() - 299000));
        search = launch(SearchMasterActivity.class);
        // The last second of the 300 runs out within these 2 s, so the timer hides and the wait
        // text shows.
        idleFor(2000);
        assertEquals(View.GONE, search.findViewById(R.id.text_view_timer).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.text_view_wait_text).getVisibility());
    }

    @Test
    public void settingsWithoutASearchTimeShowTheWaitText() {
        signIn();
        // An empty TimeSettings has no search time, so the screen goes straight to the wait text.
        App.getInstance().getAppUser().getSettings().setTimeSettings(new TimeSettings());
        App.getInstance().request.setCreateDate(new Date());
        search = launch(SearchMasterActivity.class);
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.text_view_wait_text).getVisibility());
    }

    @Test
    public void notFoundDialogOnlyForThisRequestAndOnlyOnce() {
        open();
        // An event for another request must be ignored.
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId + 1, 1));
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId, 3)); // neither found nor not found
        assertNull(dialog());
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId, 4));
        assertTrue(message(dialog()).startsWith("Мы не нашли подходящего вам специалиста"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent main = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default is true, so the extra must be present and set to false.
        assertFalse(main.getBooleanExtra("openHistory", true));
        // A later "found" status after the not-found dialog must not open a second dialog, so
        // exactly one dialog has been shown.
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId, 1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelClosesTheRequestAndIgnoresLaterUpdates() {
        open();
        search.findViewById(R.id.button_cancel_request).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(search));
        assertEquals("Заявка отменена", ShadowToast.getTextOfLatestToast());
        // The cancel reached the backend, which now holds status 4.
        assertEquals(4, backend.request(requestId).get("status").getAsInt());
        // After a successful cancel, a found status for this request must bring no dialog.
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId, 1));
        assertNull(dialog());
    }

    @Test
    public void aRefusedCancelKeepsListeningForTheTechnician() {
        open();
        backend.assignTechnician(requestId);
        backend.setStatus(requestId, 5); // on the way: too late to cancel
        search.findViewById(R.id.button_cancel_request).performClick();
        // The refused cancel is reported in a snackbar, and the screen must keep listening, so a
        // found status still opens its dialog.
        waitFor(() -> snackbar(search) != null);
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId, 1));
        assertEquals("На Вашу заявку подобран специалист", message(dialog()));
    }
}
