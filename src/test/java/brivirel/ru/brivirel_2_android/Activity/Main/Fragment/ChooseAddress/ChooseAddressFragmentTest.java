/*
 * Tests the address step on MainActivity's map screen. open() signs in, grants location, launches
 * MainActivity and waits for the embedded GoogleMap, storing both in fields the tests share.
 * call() triggers the first toolbar menu item, the action that moves on to choosing a device type.
 * The tests cover a searched address, map taps and my-location checked against the served area,
 * refusal without a usable position, and reopening a current request.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.ChooseAddress;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.seatgeek.placesautocomplete.OnPlaceSelectedListener;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.seatgeek.placesautocomplete.model.Place;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import brivirel.ru.brivirel_2_android.Activity.ChooseType.ChooseTypeActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.AddressInfo;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChooseAddressFragmentTest extends AppTestBase {
    /**
     * The snackbar text for a point with no technicians, compared exactly.
     */
    private static final String NO_TECHNICIANS = "На данный момент нет исполнителей в данном районе";
    private MainActivity main;
    /**
     * Set by the getMapAsync callback in open(); it stays null until the map is ready.
     */
    private GoogleMap map;

    private Fragment open() {
        signIn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        main = launch(MainActivity.class);
        // The fragment in main_content is the address screen, and its map lives in that fragment's
        // child fragment manager, not the activity's.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_address))
                .getMapAsync(m -> map = m);
        waitFor(() -> map != null);
        return fragment;
    }

    private void call() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Runs the first toolbar menu item through the menu as a tap would.
        // performIdentifierAction needs the item's id, so the id is looked up from index 0.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
    }

    private static void assertAt(double latitude, double longitude, LatLng point) {
        // A tolerance of 1e-9 lets coordinates that went through double arithmetic still compare
        // equal.
        assertEquals(latitude, point.latitude, 1e-9);
        assertEquals(longitude, point.longitude, 1e-9);
    }

    @Test
    public void searchedAddressGoesOnToTheDeviceType() {
        Fragment fragment = open();
        PlacesAutocompleteTextView places = fragment.getView().findViewById(R.id.places_autocomplete);
        places.requestFocus();
        places.setText("Тверская");
        // Waiting covers the asynchronous suggestion lookup that starts after the text changes.
        waitFor(() -> places.getAdapter().getCount() > 0);
        // The item-click listener is called directly with position 0, which picks the first
        // suggestion.
        places.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> map.getMarkers().size() == 1);

        // The marker lands on the suggestion's coordinates and the camera zooms to 18.
        assertAt(55.7592, 37.6106, map.getMarkers().get(0).getPosition());
        assertEquals(18f, map.getCameraZoom(), 0);
        call();
        assertEquals(ChooseTypeActivity.class.getName(), nextStarted(main));
        AddressInfo address = App.getInstance().request.getAddressInfo();
        // The request keeps both the full address string and the coordinates of the chosen place.
        assertEquals("Москва, Тверская улица, 7", address.getAddressString());
        assertEquals(55.7592, address.getLatitude(), 1e-9);
    }

    @Test
    public void mapTapAndMyLocationAreCheckedAgainstTheServedArea() {
        Fragment fragment = open();
        LatLng tver = new LatLng(56.8587, 35.9176);
        // This point lies outside the served area, so the screen answers with the no-technicians
        // snackbar.
        map.click(tver);
        waitFor(() -> NO_TECHNICIANS.equals(snackbar(main)));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.76);
        here.setLongitude(37.62);
        // The my-location button reads this simulated GPS fix. The point 55.76, 37.62 lies inside
        // the served area.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        fragment.getView().findViewById(R.id.fab_find_my_location).performClick();
        // The earlier snackbar must be gone, which shows the new position raised no message of its
        // own.
        waitFor(() -> snackbar(main) == null);
        assertAt(55.76, 37.62, map.getCameraTarget());
        // There is exactly one marker: the new position replaced the one from the earlier tap
        // instead of adding a second.
        assertEquals(1, map.getMarkers().size());

        map.click(tver);
        waitFor(() -> NO_TECHNICIANS.equals(snackbar(main)));
        // An out-of-area tap still moves the single marker to the tapped point; only the snackbar
        // flags it.
        assertAt(tver.latitude, tver.longitude, map.getMarkers().get(0).getPosition());
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void callRefusesWithoutAChosenAddress() {
        Fragment fragment = open();
        call();
        assertEquals("Введите адрес!", snackbar(main));
        ((TextView) fragment.getView().findViewById(R.id.places_autocomplete)).setText("Москва, где-то");
        call();
        assertTrue(snackbar(main).startsWith("Выберите адрес на карте"));
        // Neither refused call started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // a tapped point, then a suggestion whose details can't be had: the point is dropped
        map.click(new LatLng(55.7558, 37.6173));
        PlacesAutocompleteTextView places = fragment.getView().findViewById(R.id.places_autocomplete);
        places.setText("Москва, улица Неизвестная"); // as the field does with a picked suggestion
        // The field's private listener is fetched by reflection so a picked suggestion can be
        // simulated without a prediction lookup.
        OnPlaceSelectedListener picked = ReflectionHelpers.getField(places, "onPlaceSelectedListener");
        // The test backend has no place with this id, so fetching its details fails.
        picked.onPlaceSelected(new Place("no-such-place", "Москва, улица Неизвестная"));
        // A failed details lookup resets the fragment's private myPosition, seen here as latitude
        // 0, so the earlier map tap no longer counts.
        waitFor(() -> ReflectionHelpers.<LatLng>getField(fragment, "myPosition").latitude == 0);
        call();
        assertTrue(snackbar(main).startsWith("Выберите адрес на карте"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void currentRequestButtonOpensTheRequest() {
        signIn();
        createRequest();
        // A blank Request holds no request id, so the id checked at the end cannot come from what
        // createRequest left in memory.
        App.getInstance().request = new Request(); // as after a restart of the app

        main = launch(MainActivity.class);
        View fab = main.findViewById(R.id.fab_go_to_my_request);
        // The button turns visible asynchronously, so the test waits for it before tapping.
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        assertEquals(RequestInfoActivity.class.getName(), nextStarted(main));
        assertEquals(backend.lastRequestId(), App.getInstance().request.getRequestId());
    }
}
