/*
 * Robolectric tests of the technician-tracking map screen, run against the backend double from
 * AppTestBase. Each scenario first builds a request on the backend, usually through onTheWay,
 * which assigns technician 1 and sets status 5. open() then puts the server's copy into
 * App.getInstance().request and launches the activity, waiting until the map holds both markers.
 * assertTechnicianAt relies on a fixed marker order: index 0 is the destination and index 1 is the
 * technician, with the camera expected to sit on the technician. Moves pushed by the backend reach
 * the screen only when connect() ran before the screen opened; without it, the resume test shows
 * the screen asking the server again.
 */
package brivirel.ru.brivirel_2_android.Activity.Map;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TrackingMasterActivityTest extends AppTestBase {

    @Before
    public void grantPermissions() {
        // Location is granted for the my-location layer and CALL_PHONE for the dial intent; the
        // no-permission test revokes location after this runs.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void showsDestinationAndTechnicianFollowsHisMovesAndCallsHim() {
        int id = onTheWay();
        // Connecting before the screen opens lets the later moveTechnician reach it as a push
        // while it is showing.
        connect();
        TrackingMasterActivity screen = open(id).get();

        Marker destination = screen.map.getMarkers().get(0);
        assertEquals("Место назначения", destination.getTitle());
        assertEquals(R.drawable.ic_location_36dp, destination.getIcon().resourceId);
        // LatLng.toString prints "lat/lng: (lat,lng)", so one string comparison checks both
        // coordinates exactly as the backend sent them.
        assertEquals("lat/lng: (55.7558,37.6173)", destination.getPosition().toString());
        assertTechnicianAt(screen, "lat/lng: (55.77,37.6)");
        // A delta of 0 requires the zoom to be exactly 18.
        assertEquals(18, screen.map.getCameraZoom(), 0);
        assertEquals("Алексей Смирнов", text(screen, R.id.text_view_master_name));
        assertEquals("Организация: СервисПлюс", text(screen, R.id.text_view_master_org));
        // At status 5 the work-confirm button is hidden; the status 9 test below is where it is
        // used.
        assertEquals(View.GONE, screen.buttonApplyWork.getVisibility());

        backend.moveTechnician(id, 55.76, 37.61);
        // Polls until the pushed position reaches marker 1; asserting at once could run before the
        // push is handled.
        waitFor(() -> screen.map.getMarkers().get(1).getPosition().latitude == 55.76);
        assertTechnicianAt(screen, "lat/lng: (55.76,37.61)");

        // The button shows the technician's phone after formatPhoneNumber, so +79161110001 reads
        // +7(916)111-00-01.
        assertEquals("+7(916)111-00-01", text(screen, R.id.button_call_master));
        click(screen, R.id.button_call_master);
        // getNextStartedActivity pops the dial intent, whose data is the formatted number under
        // the tel: scheme.
        assertEquals("tel:+7(916)111-00-01", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** Coming back to the screen asks the server where the technician is now. */
    @Test
    public void onReturnThePositionIsFetchedFromTheServer() {
        int id = onTheWay();
        ActivityController<TrackingMasterActivity> controller = open(id);
        // No connect() here, so this move is not pushed to the open screen; only the pause/resume
        // cycle can bring it in.
        backend.moveTechnician(id, 55.74, 37.62);
        controller.pause().resume();
        // Gives the request sent on resume time to run before the poll starts.
        idleFor(500);
        waitFor(() -> controller.get().map.getMarkers().get(1).getPosition().latitude == 55.74);
        assertTechnicianAt(controller.get(), "lat/lng: (55.74,37.62)");
    }

    @Test
    public void atStatus9TheClientConfirmsTheWork() {
        signIn();
        int id = createRequest().getRequestId();
        // Status 9 is the state in which the screen shows buttonApplyWork.
        backend.setStatus(id, 9);
        TrackingMasterActivity screen = open(id).get();
        click(screen, R.id.button_apply_work);
        waitFor(screen::isFinishing);
        // The backend holds status 99 once the screen has sent the confirmation and closed itself.
        assertEquals(99, backend.request(id).get("status").getAsInt());
        assertEquals("Статус заявки успешно сменен", ShadowToast.getTextOfLatestToast());
    }

    /** Status 6 of this request offers its details; another request's moves are ignored. */
    @Test
    public void whenWorkStartsTheDetailsOpen() {
        int id = onTheWay();
        // A second request with technician 3 produces pushes that belong to another request.
        int other = createRequest().getRequestId();
        backend.assignTechnician(other, 3);
        connect();
        TrackingMasterActivity screen = open(id).get();

        backend.moveTechnician(other, 55.70, 37.50);
        backend.setStatus(id, 6);
        // The other request's move was sent before this request's status change, so once the
        // status dialog shows, the unchanged marker shows that the move was ignored.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTechnicianAt(screen, "lat/lng: (55.77,37.6)");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals(RequestInfoActivity.class.getName(), nextStarted(screen));
        // Accepting the dialog leaves status 6 in App's shared request, which the details screen
        // reads.
        assertEquals(6, App.getInstance().request.getStatus().intValue());
    }

    @Test
    public void withoutLocationPermissionTheTechnicianIsStillShown() {
        // Revokes the permission granted in the @Before method; the marker and name still come
        // from the server, and only the my-location layer stays off.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TrackingMasterActivity screen = open(onTheWay()).get();
        assertTechnicianAt(screen, "lat/lng: (55.77,37.6)");
        assertEquals("Алексей Смирнов", text(screen, R.id.text_view_master_name));
        assertFalse(screen.map.isMyLocationEnabled());
    }

    @Test
    public void findingTheTechnicianBeforeTheMapIsReadyWaitsForIt() {
        int id = onTheWay();
        App.getInstance().request = call(l -> App.getInstance().api.getRequestApi().infoRequest(id, l));
        // Built without visible(), so the map has not been delivered yet and screen.map is still
        // null.
        ActivityController<TrackingMasterActivity> controller = Robolectric.buildActivity(TrackingMasterActivity.class)
                .create().start().postCreate(null).resume();
        TrackingMasterActivity screen = controller.get();
        assertNull(screen.map);
        // The find-technician tap comes before any map exists; the test expects the screen to hold
        // it until visible() delivers the map, then show both markers and centre the camera on the
        // technician.
        click(screen, R.id.fab_find_master_location);
        controller.visible();
        waitFor(() -> screen.map != null && screen.map.getMarkers().size() == 2);
        assertTechnicianAt(screen, "lat/lng: (55.77,37.6)");
    }

    @Test
    public void phoneFormattingInsertsBracketsAndDashesFromTheRight() {
        // Digits are grouped from the right: 2, dash, 2, dash, 3, then 3 in brackets, with any
        // leading "7" or "+7" left in front; "12345" is too short for brackets and gets only the
        // dashes, and "" stays "".
        assertEquals("7(916)123-45-67", format("79161234567"));
        assertEquals("+7(916)111-00-01", format("+79161110001"));
        assertEquals("1-23-45", format("12345"));
        assertEquals("", format(""));
    }

    private static String format(String phone) {
        // formatPhoneNumber is private on the activity, so it is reached through
        // ReflectionHelpers.
        return ReflectionHelpers.callStaticMethod(TrackingMasterActivity.class, "formatPhoneNumber",
                ReflectionHelpers.ClassParameter.from(String.class, phone));
    }

    private static void assertTechnicianAt(TrackingMasterActivity screen, String position) {
        // Exactly two markers means a move repositions the technician marker instead of adding a
        // new one.
        assertEquals(2, screen.map.getMarkers().size());
        Marker technician = screen.map.getMarkers().get(1);
        assertEquals("Специалист", technician.getTitle());
        assertEquals(R.drawable.ic_specialist_car, technician.getIcon().resourceId);
        assertEquals(position, technician.getPosition().toString());
        assertEquals(position, screen.map.getCameraTarget().toString());
    }

    /** A request whose technician 1 is on the way (status 5). */
    private int onTheWay() {
        signIn();
        int id = createRequest().getRequestId();
        // The technician is assigned before status 5 so the server's request carries the
        // technician whose position, name and phone the screen shows.
        backend.assignTechnician(id, 1);
        backend.setStatus(id, 5);
        return id;
    }

    /** Opens the screen as the history list does (the server's request put into App); waits for the map. */
    private static ActivityController<TrackingMasterActivity> open(int id) {
        // The activity is launched without extras, so the request it tracks must be in App before
        // setup().
        App.getInstance().request = call(l -> App.getInstance().api.getRequestApi().infoRequest(id, l));
        // setup() runs create through visible, so the map can load; the wait ends once both
        // markers are placed.
        ActivityController<TrackingMasterActivity> controller = Robolectric.buildActivity(TrackingMasterActivity.class).setup();
        waitFor(() -> controller.get().map != null && controller.get().map.getMarkers().size() == 2);
        return controller;
    }
}
