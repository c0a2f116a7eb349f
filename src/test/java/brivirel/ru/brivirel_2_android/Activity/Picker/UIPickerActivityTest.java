/*
 * Robolectric tests of the schedule picker, the step that creates a request. open() fills
 * App.getInstance().request the way earlier screens would, with an address, device type 1 and
 * brand 0, after optionally changing the signed-in user's settings, then launches the activity.
 * The parent spinner picks a schedule type and the child spinner lists that type's slots. Type
 * position 2 hides the child spinner and instead needs a date and a time from picker dialogs.
 * next() taps the first toolbar item and returns the terms dialog or null, and confirmAndCreate
 * accepts that dialog and returns the JSON the backend stored for the new request.
 */
package brivirel.ru.brivirel_2_android.Activity.Picker;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.Consumer;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.SearchMaster.SearchMasterActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DevicesSettings;
import brivirel.ru.brivirel_2_android.Model.Request.AddressInfo;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Schedule.Schedule;
import brivirel.ru.brivirel_2_android.Model.Schedule.ScheduleTypes;
import brivirel.ru.brivirel_2_android.Model.Settings.Settings;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UIPickerActivityTest extends AppTestBase {
    /**
     * Set by open() and read by next, selectType and confirmAndCreate, so each test must call
     * open() first.
     */
    private UIPickerActivity picker;

    /** Signs in, fills the request as the address, type and brand screens do, opens the picker. */
    private UIPickerActivity open() {
        return open(settings -> { });
    }

    /** As open(), with the signed-in user's settings changed first. */
    private UIPickerActivity open(Consumer<Settings> change) {
        signIn();
        // The change runs after signIn and before launch, so the activity builds its spinners from
        // the altered settings.
        change.accept(App.getInstance().getAppUser().getSettings());
        Request request = App.getInstance().request;
        AddressInfo address = new AddressInfo();
        address.setAddressString("Москва, Тверская улица, 7");
        address.setLatitude(55.7592);
        address.setLongitude(37.6106);
        request.setAddressInfo(address);
        DevicesSettings devices = App.getInstance().getAppUser().getSettings().getDeviceSettings();
        request.setDeviceType(devices.getDeviceTypes().get(1));
        request.setDeviceBrand(devices.getDeviceBrands().get(0));
        return picker = launch(UIPickerActivity.class);
    }

    /** Taps "Далее" and returns the terms dialog, or null when none opened. */
    private AlertDialog next() {
        // Clearing the shadow first means a refused tap returns null instead of a dialog left over
        // from an earlier tap.
        ShadowAlertDialog.reset();
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        // Item 0 is the "Далее" action; performIdentifierAction runs the same handler a tap would.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        // Lets the posted work run so the dialog or the refusal snackbar has appeared before it is
        // read.
        idleFor(400);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void selectType(int position) {
        ((Spinner) picker.findViewById(R.id.spinner_parent)).setSelection(position);
        // Idling lets the selection listener run and refill the slot spinner for the new type.
        idle();
    }

    private JsonObject confirmAndCreate(AlertDialog terms) {
        terms.findViewById(R.id.button_dialog_conform).performClick();
        // The request is created asynchronously; the search screen starting marks the end of that
        // call.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        assertEquals(SearchMasterActivity.class.getName(), nextStarted(picker));
        // App's request now carries the id the server assigned, which the search screen relies on.
        assertEquals(backend.lastRequestId(), App.getInstance().request.getRequestId());
        return backend.request(backend.lastRequestId());
    }

    @Test
    public void slotModelAndCommentCreateTheRequestAndOpenTheSearch() {
        open();
        Spinner slots = picker.findViewById(R.id.spinner_child);
        // The default type at position 0 offers two slots; picking the second one is what makes
        // scheduleId 2 appear in the sent JSON.
        assertEquals(2, slots.getAdapter().getCount());
        slots.setSelection(1);
        ((TextView) picker.findViewById(R.id.edit_text_device_modle)).setText("WW60");
        ((TextView) picker.findViewById(R.id.edit_text_uipicker_commentary)).setText("Не сливает воду");
        AlertDialog terms = next();
        String offer = ((TextView) terms.findViewById(R.id.text_view_oferta)).getText().toString();
        // The offer text is passed as the failure message so a mismatch shows what was actually
        // displayed.
        assertTrue(offer, offer.startsWith("Условия вызова специалиста"));

        JsonObject created = confirmAndCreate(terms);
        assertEquals(2, created.getAsJsonObject("schedule").get("scheduleId").getAsInt());
        assertEquals("WW60", created.get("deviceModel").getAsString());
        assertEquals("Не сливает воду", created.get("message").getAsString());
    }

    @Test
    public void ownDateAndTimeFromThePickerDialogsAreSent() {
        open();
        selectType(2);
        assertEquals(View.GONE, picker.findViewById(R.id.spinner_child).getVisibility());
        // With no date and no time chosen, the tap is refused with a snackbar and no terms dialog
        // opens.
        assertNull(next());
        assertEquals("Выберите точное время!", snackbar(picker));

        Calendar day = Calendar.getInstance();
        // The date is picked two days after today through the library's own dialog and OK button,
        // as a user would.
        day.add(Calendar.DAY_OF_MONTH, 2);
        picker.findViewById(R.id.button_pick_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) picker.getFragmentManager().findFragmentByTag("DatePickerDialog");
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        picker.findViewById(R.id.button_pick_time).performClick();
        idle();
        DialogFragment time = (DialogFragment) picker.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // The time dialog is accepted with its preset time; the button text it leaves behind is
        // what the sent timestamp must match.
        time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        String chosen = ((Button) picker.findViewById(R.id.button_pick_time)).getText().toString();

        JsonObject created = confirmAndCreate(next());
        // A request with its own date and time is sent with scheduleId 5.
        assertEquals(5, created.getAsJsonObject("schedule").get("scheduleId").getAsInt());
        Calendar sent = Calendar.getInstance();
        // scheduleDate is sent in seconds, so it is multiplied by 1000 before being turned back
        // into local calendar fields.
        sent.setTimeInMillis(created.get("scheduleDate").getAsLong() * 1000);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), sent.get(Calendar.DAY_OF_MONTH));
        assertEquals(chosen, String.format("%02d:%02d", sent.get(Calendar.HOUR_OF_DAY), sent.get(Calendar.MINUTE)));
    }

    @Test
    public void slotsFollowTheTypeIdsAndATypeWithoutSlotsIsRefused() {
        // ids 10, 20, 30 in place of 1, 2, 3; type 20 ("Сегодня") has no slots left
        open(settings -> {
            // Type ids are scaled by 10 so a picker that matched slots by spinner position instead
            // of by type id would show the wrong list.
            for (ScheduleTypes type : settings.getSchedulesSettings().getSchedulesTypes())
                type.setScheduleTypeId(type.getScheduleTypeId() * 10);
            for (Schedule slot : settings.getSchedulesSettings().getSchedules())
                slot.setTypeId(slot.getTypeId() == 2 ? 99 : slot.getTypeId() * 10);
        });
        idle();
        Spinner slots = picker.findViewById(R.id.spinner_child);
        assertEquals(2, slots.getAdapter().getCount());
        // Type 10 at position 0 still lists its slots, the first with scheduleId 1.
        assertEquals(1, ((Schedule) slots.getItemAtPosition(0)).getScheduleId());
        selectType(1);
        // Selecting position 1 (type 20) empties the slot spinner, and next() is refused with
        // "Выберите время!".
        assertEquals(0, slots.getAdapter().getCount());
        assertNull(next());
        assertEquals("Выберите время!", snackbar(picker));
    }

    @Test
    public void withoutScheduleSettingsThePickerOpensAndOffersNoSlot() {
        // With schedule settings null the picker must still open; it offers no slot and refuses to
        // go on.
        open(settings -> settings.setSchedulesSettings(null));
        assertNull(next());
        assertEquals("Выберите время!", snackbar(picker));
    }

    @Test
    public void chosenDateAndTimeAreCombinedAndParsed() throws Exception {
        open();
        selectType(2);
        // Called directly with a null view; the button shows the time zero-padded, so 9 and 5 read
        // "09:05".
        picker.onTimeSet(null, 9, 5, 0);
        assertEquals("09:05", ((Button) picker.findViewById(R.id.button_pick_time)).getText().toString());
        assertNull("a time without a date is refused", next());
        // The month is zero-based, so 2 is March, shown as "5.3.2030" with no padding.
        picker.onDateSet(null, 2030, 2, 5);
        assertEquals("5.3.2030", ((Button) picker.findViewById(R.id.button_pick_date)).getText().toString());
        // Switching the type away and back must clear both the date and the time.
        selectType(0);
        selectType(2);
        assertNull("another type clears the choice", next());

        picker.onDateSet(null, 2030, 2, 5);
        picker.onTimeSet(null, 9, 5, 0);
        AlertDialog terms = next();
        // The request's scheduleDate is the date and time combined in local time: 5 March 2030,
        // 09:05.
        assertEquals(new GregorianCalendar(2030, 2, 5, 9, 5).getTime(), App.getInstance().request.getScheduleDate());
        // parseDate is private and takes the date text and the time text; it gives null for an
        // empty date or a time not written as HH:mm.
        Method parse = UIPickerActivity.class.getDeclaredMethod("parseDate", String.class, String.class);
        parse.setAccessible(true);
        assertNull(parse.invoke(picker, "", "09:05"));
        assertNull(parse.invoke(picker, "5.3.2030", "9 ч"));

        // Cancelling the terms goes back to MainActivity with the task cleared and must not create
        // a request, which is checked by the backend's last id staying at 1000.
        terms.findViewById(R.id.button_dialog_cancel).performClick();
        Intent main = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(1000, backend.lastRequestId());
    }
}
