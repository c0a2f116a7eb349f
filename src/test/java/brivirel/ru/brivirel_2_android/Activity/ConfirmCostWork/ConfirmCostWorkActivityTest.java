package brivirel.ru.brivirel_2_android.Activity.ConfirmCostWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import brivirel.ru.brivirel_2_android.Activity.SelectPaymentMethod.SelectPaymentMethodActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceBrand;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceType;
import brivirel.ru.brivirel_2_android.Model.Request.AddressInfo;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Schedule.Schedule;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmCostWorkActivityTest extends AppTestBase {

    @Test
    public void acceptTheCostOrEnterTheActualPriceAndReadTheTerms() {
        completedRequest(1500);
        ConfirmCostWorkActivity confirm = launch(ConfirmCostWorkActivity.class);
        assertEquals("1500.0р.", text(confirm, R.id.text_view_price));
        click(confirm, R.id.button_accept_work_cost);
        assertEquals(SelectPaymentMethodActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1500, App.getInstance().request.getCost(), 0);

        type(confirm, "1200.5");
        click(confirm, R.id.button_custom_work_cost);
        SelectPaymentMethodActivity pay = Robolectric.buildActivity(SelectPaymentMethodActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        waitFor(() -> pay.findViewById(R.id.layout_content_select_payment_method).isShown());
        assertEquals("1,200.50р", text(pay, R.id.text_view_price));

        click(confirm, R.id.text_view_warning);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        String shown = ((TextView) terms.findViewById(R.id.text_view_oferta)).getText().toString();
        assertTrue(shown, shown.startsWith("Условия вызова специалиста"));
        terms.findViewById(R.id.button_dialog_conform).performClick();
        assertFalse(terms.isShowing());
    }

    @Test
    public void anActualPriceThatIsNoNumberIsRefused() {
        completedRequest(1500);
        ConfirmCostWorkActivity confirm = launch(ConfirmCostWorkActivity.class);
        for (String entered : new String[]{"", ".", "abc"}) { // the field does not take letters
            type(confirm, entered);
            click(confirm, R.id.button_custom_work_cost);
            waitFor(() -> "Укажите фактическую цену!".equals(snackbar(confirm)));
            assertNull(shadowOf(confirm).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the message goes away
            assertNull(snackbar(confirm));
        }
        assertEquals(1500, App.getInstance().request.getCost(), 0);
    }

    /** Types as the keyboard does: through the field's filters (its numberDecimal key listener). */
    private static void type(Activity a, String s) {
        EditText field = a.findViewById(R.id.edit_text_fact_price);
        field.getText().replace(0, field.length(), s);
    }

    private static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** Created as UIPickerActivity does, finished by the technician at the cost, reloaded as RequestInfoActivity does. */
    private int completedRequest(double cost) {
        signIn();
        Request draft = App.getInstance().request;
        AddressInfo address = new AddressInfo();
        address.setAddressString("Москва, Тверская улица, 1");
        address.setLatitude(55.7558);
        address.setLongitude(37.6173);
        draft.setAddressInfo(address);
        draft.setDeviceType(new DeviceType());
        draft.getDeviceType().setTypeId(1);
        draft.setDeviceBrand(new DeviceBrand());
        draft.getDeviceBrand().setBrandId(1);
        draft.setSchedule(new Schedule(1));
        App.getInstance().request = call(l -> App.getInstance().api.getRequestApi().createRequest(draft, l));
        int id = App.getInstance().request.getRequestId();
        backend.assignTechnician(id);
        backend.setStatus(id, 7, cost, null);
        App.getInstance().request = call(l -> App.getInstance().api.getRequestApi().infoRequest(id, l));
        return id;
    }

    private static Request call(Consumer<RequestApiListener> api) {
        AtomicReference<Request> loaded = new AtomicReference<>();
        api.accept(new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request request) {
                loaded.set(request);
            }
        });
        waitFor(() -> loaded.get() != null);
        return loaded.get();
    }
}
