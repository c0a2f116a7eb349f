/*
 * Checks the request-building flow from device type to brand. A tapped row must record its choice
 * on App.getInstance().request and start the next screen. Each of the two list screens must also
 * fetch settings on its own when the user holds only a token. pick() is the shared helper that
 * lays out a ListView and clicks the inner view of one row.
 */
package brivirel.ru.brivirel_2_android.Activity.ChooseType;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import brivirel.ru.brivirel_2_android.Activity.ChooseBrand.ChooseBrandActivity;
import brivirel.ru.brivirel_2_android.Activity.Picker.UIPickerActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ChooseTypeActivityTest extends AppTestBase {

    /** Taps row position of the list, as the user does, and returns the screen it started. */
    private static String pick(Activity activity, int listId, int rowId, int position) {
        ListView list = activity.findViewById(listId);
        // populateItems makes Robolectric lay out the rows, so getChildAt can find the one at the
        // given position.
        shadowOf(list).populateItems();
        // The click goes to the inner view of the row, as a tap would, so that view's own listener
        // is exercised.
        list.getChildAt(position).findViewById(rowId).performClick();
        return nextStarted(activity);
    }

    @Test
    public void chosenTypeAndBrandGoOnToThePicker() {
        signIn();
        ChooseTypeActivity types = launch(ChooseTypeActivity.class);
        ListView typeList = types.findViewById(R.id.deviceListView);
        // Footer rows are subtracted so that only the 5 device types are counted.
        assertEquals(5, typeList.getAdapter().getCount() - typeList.getFooterViewsCount());
        assertEquals(ChooseBrandActivity.class.getName(), pick(types, R.id.deviceListView, R.id.device_content, 1));
        // Row 1, the second type, has its name recorded on the shared request.
        assertEquals("Стиральная машина", App.getInstance().request.getDeviceType().getName());

        ChooseBrandActivity brands = launch(ChooseBrandActivity.class);
        assertEquals(UIPickerActivity.class.getName(), pick(brands, R.id.brandListView, R.id.brand_content, 2));
        // Row 2 of the brand list is brand id 3, and the type chosen earlier, id 2, is still on
        // the request after the brand step.
        assertEquals(3, App.getInstance().request.getDeviceBrand().getBrandId());
        assertEquals(2, App.getInstance().request.getDeviceType().getTypeId());
    }

    @Test
    public void missingSettingsAreFetchedByBothScreens() {
        // Only an access token is stored here, so device settings have to be fetched by the screen
        // itself. The assertion after the wait shows they then exist on the App user.
        App.getInstance().getAppUser().setAccessToken(backend.issueAccessToken(PHONE));
        ListView typeList = launch(ChooseTypeActivity.class).findViewById(R.id.deviceListView);
        // Waiting on the adapter count covers the asynchronous settings load.
        waitFor(() -> typeList.getAdapter().getCount() == 6);
        assertNotNull(App.getInstance().getAppUser().getSettings().getDeviceSettings());

        App.getInstance().getAppUser().logOut();
        // logOut and a fresh App put the brand screen in the same position, with a token and no
        // settings, so it must fetch them without help from the type screen.
        App.createInstance(RuntimeEnvironment.getApplication());
        App.getInstance().getAppUser().setAccessToken(backend.issueAccessToken(PHONE));
        ListView brandList = launch(ChooseBrandActivity.class).findViewById(R.id.brandListView);
        waitFor(() -> brandList.getAdapter().getCount() == 6);
        assertEquals("Samsung", brandList.getAdapter().getItem(0).toString());
    }
}
