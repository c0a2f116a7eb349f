package brivirel.ru.brivirel_2_android.Activity.SearchMaster;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Event.RequestUpdatedEvent;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DevicesSettings;
import brivirel.ru.brivirel_2_android.Model.Request.AddressInfo;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Schedule.Schedule;
import brivirel.ru.brivirel_2_android.Model.WebSocket.WebSocketHandler;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchMasterActivityTest extends AppTestBase {
    private SearchMasterActivity search;
    private int requestId;
    private WebSocketHandler webSocket;
    private ActivityController<SearchMasterActivity> controller;

    /** EventBus outlives the test: a screen left registered would answer the next test's events. */
    @After
    public void closeScreen() {
        if (webSocket != null) webSocket.stopConnection();
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Creates a request as UIPickerActivity does, keeps the server's answer in App, opens the search. */
    private void open() {
        signIn();
        Request request = new Request();
        AddressInfo address = new AddressInfo();
        address.setAddressString("Москва, проспект Мира, 101");
        address.setLatitude(55.8087);
        address.setLongitude(37.638);
        request.setAddressInfo(address);
        DevicesSettings devices = App.getInstance().getAppUser().getSettings().getDeviceSettings();
        request.setDeviceType(devices.getDeviceTypes().get(0));
        request.setDeviceBrand(devices.getDeviceBrands().get(0));
        request.setSchedule(new Schedule(1));
        App.getInstance().request = null;
        App.getInstance().api.getRequestApi().createRequest(request, new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request created) {
                App.getInstance().request = created;
            }
        });
        waitFor(() -> App.getInstance().request != null);
        requestId = App.getInstance().request.getRequestId();
        controller = Robolectric.buildActivity(SearchMasterActivity.class).setup();
        search = controller.get();
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String nextStarted() {
        return shadowOf(search).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void liveAssignmentShowsTheFoundDialogAndOpensTheRequest() {
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String left = ((TextView) search.findViewById(R.id.text_view_timer)).getText().toString();
        assertTrue(left, left.matches("4:[0-5]\\d"));

        webSocket = new WebSocketHandler();
        webSocket.startConnection();
        waitFor(webSocket::isConnected);
        backend.assignTechnician(requestId);
        waitFor(() -> dialog() != null);
        assertEquals("На Вашу заявку подобран специалист", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(RequestInfoActivity.class.getName(), nextStarted());
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(1, (int) App.getInstance().request.getStatus());
    }

    @Test
    public void countdownEndsInTheWaitText() {
        signIn();
        // As when the history list reopens a request created 299 s ago (search time 300 s)
        App.getInstance().request.setCreateDate(new Date(System.currentTimeMillis() - 299000));
        controller = Robolectric.buildActivity(SearchMasterActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, controller.get().findViewById(R.id.text_view_timer).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.text_view_wait_text).getVisibility());
    }

    @Test
    public void notFoundDialogOnlyForThisRequestAndOnlyOnce() {
        open();
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId + 1, 1));
        assertNull(dialog());
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId, 4));
        assertTrue(message(dialog()).startsWith("Мы не нашли подходящего вам специалиста"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("openHistory", true));
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId, 1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelClosesTheRequestAndIgnoresLaterUpdates() {
        open();
        search.findViewById(R.id.button_cancel_request).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals("Заявка отменена", ShadowToast.getTextOfLatestToast());
        assertEquals(4, backend.request(requestId).get("status").getAsInt());
        EventBus.getDefault().post(new RequestUpdatedEvent(requestId, 1));
        assertNull(dialog());
    }
}
