/*
 * Exercises the screen that confirms the price of finished work. Accepting keeps the quoted cost
 * and opens the payment-method screen, while a custom price replaces it; the warning text opens a
 * terms dialog that its button closes. A second test enters values the price field accepts that
 * are not numbers, and expects a snackbar and no navigation. type() is the shared way of entering
 * a price.
 */
package brivirel.ru.brivirel_2_android.Activity.ConfirmCostWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import brivirel.ru.brivirel_2_android.Activity.SelectPaymentMethod.SelectPaymentMethodActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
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
        // The quoted 1500 shows as 1500.0р., the way a double prints by default, followed by р.
        assertEquals("1500.0р.", text(confirm, R.id.text_view_price));
        click(confirm, R.id.button_accept_work_cost);
        assertEquals(SelectPaymentMethodActivity.class.getName(), nextStarted(confirm));
        // With a delta of 0, accepting must leave the cost at exactly 1500.
        assertEquals(1500, App.getInstance().request.getCost(), 0);

        type(confirm, "1200.5");
        click(confirm, R.id.button_custom_work_cost);
        // The recorded intent is launched for real so that the payment screen's own formatting can
        // be read. It shows 1200.5 as 1,200.50р, with grouping and two decimals.
        SelectPaymentMethodActivity pay = launch(SelectPaymentMethodActivity.class, shadowOf(confirm).getNextStartedActivity());
        waitFor(() -> pay.findViewById(R.id.layout_content_select_payment_method).isShown());
        assertEquals("1,200.50р", text(pay, R.id.text_view_price));

        // Robolectric records started intents instead of switching screens, so confirm can still
        // be clicked here.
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
        // The filter blocks abc, so, like the empty value and a lone point, it leaves nothing that
        // parses as a number.
        for (String entered : new String[]{"", ".", "abc"}) { // the field does not take letters
            type(confirm, entered);
            click(confirm, R.id.button_custom_work_cost);
            waitFor(() -> "Укажите фактическую цену!".equals(snackbar(confirm)));
            assertNull(shadowOf(confirm).peekNextStartedActivity());
            idleFor(5000); // the message goes away
            // The snackbar must be gone before the next value, so the next round's waitFor sees a
            // fresh message rather than the one from the previous round.
            assertNull(snackbar(confirm));
        }
        // After all three refusals, the cost is still the quoted 1500.
        assertEquals(1500, App.getInstance().request.getCost(), 0);
    }

    /** Types as the keyboard does: through the field's filters (its numberDecimal key listener). */
    private static void type(Activity a, String s) {
        EditText field = a.findViewById(R.id.edit_text_fact_price);
        // Replacing from 0 to the current length overwrites the whole field, so each call starts
        // from the new value instead of appending to the old one.
        field.getText().replace(0, field.length(), s);
    }
}
