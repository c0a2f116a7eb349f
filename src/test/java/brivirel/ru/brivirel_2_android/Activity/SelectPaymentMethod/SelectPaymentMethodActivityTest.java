/*
 * Drives the payment-method screen end to end against the test back end. Each test builds a
 * finished request at a given cost through the base class, opens the screen with open() and taps a
 * pay button through choose(). It then reads the request back from the server to check the payment
 * state that was stored. The online case follows the started OnlinePayActivity into its WebView,
 * fetches the page it loads, plays the page's JavaScript callback by hand and hands the result
 * back to the payment screen. The third test checks the price shown after points for several
 * costs, and checks that no points are spent while the switch is off.
 */
package brivirel.ru.brivirel_2_android.Activity.SelectPaymentMethod;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import brivirel.ru.brivirel_2_android.Activity.OnlinePayActivity.OnlinePayActivity;
import brivirel.ru.brivirel_2_android.Activity.Rating.RatingActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectPaymentMethodActivityTest extends AppTestBase {

    /**
     * With bonuses switched on, cash payment of a 1000 cost spends the whole 250-point balance,
     * which the server records in usedBonuses, and the screen moves on to rating.
     */
    @Test
    public void cashWithBonusesSetsThePaymentTypeAppliesTheRequestAndOpensRating() {
        int id = completedRequest(1000);
        SelectPaymentMethodActivity pay = open();
        click(pay, R.id.switch_compat);
        choose(pay, R.id.button_pay_cash);
        // The server's answer is handled on the main looper, so the rating screen is started only
        // once waitFor has run it.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);

        assertEquals(RatingActivity.class.getName(), shadowOf(pay).peekNextStartedActivity().getComponent().getClassName());
        JsonObject r = backend.request(id);
        assertEquals(11, r.get("status").getAsInt());
        assertEquals("Заказ оплачен наличными", r.get("statusString").getAsString());
        assertEquals(250, r.get("usedBonuses").getAsInt());
    }

    @Test
    public void onlineOpensTheBankPageAndItsFailureLeavesTheRequestUnpaid() throws Exception {
        int id = completedRequest(1000);
        SelectPaymentMethodActivity pay = open();
        choose(pay, R.id.button_pay_online);
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        // The intent is kept so it can both launch the pay page and route that page's result back
        // to this screen.
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(OnlinePayActivity.class.getName(), nextStarted(pay));

        // Launching with the same intent gives the pay page the request id and the amount taken
        // from the 1000 cost.
        OnlinePayActivity online = launch(OnlinePayActivity.class, started.intent);
        ShadowWebView web = shadowOf(online.webView);
        String url = web.getLastLoadedUrl();
        // The URL must point at the back end's payment path and carry the request id, the amount
        // as a double (1000 becomes "1000.0") and the user's access token.
        assertTrue(url, url.startsWith(backend.baseUrl() + "/psbank-payment/request?"));
        assertTrue(url, url.contains("requestId=" + id) && url.contains("amount=1000.0")
                && url.contains("accessToken=" + App.getInstance().getAppUser().getAccessToken()));
        // The page is fetched straight from the test server to check that it can report failure to
        // the app through the JavaScript bridge.
        try (InputStream in = new URL(url).openStream(); Scanner page = new Scanner(in, "UTF-8")) {
            assertTrue(page.findWithinHorizon("onPaymentResult\\(\"failure\"\\)", 0) != null);
        }

        ((OnlinePayActivity.WebAppInterface) web.getJavascriptInterface("Android")).onPaymentResult("failure");
        assertTrue(online.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(online).getResultCode());
        // Robolectric does not deliver the result on its own, so the payment screen is fed the pay
        // page's result code and intent here.
        shadowOf(pay).receiveResult(started.intent, shadowOf(online).getResultCode(), shadowOf(online).getResultIntent());
        assertEquals("Не удалось произвести оплату", ShadowToast.getTextOfLatestToast());
        // After a failed payment only a toast appears: no further screen is started, and the
        // request keeps the status 7 that completedRequest gave it.
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertEquals(7, backend.request(id).get("status").getAsInt());

        // The pay page builds its URL from the server.scheme property at launch, so the property
        // is switched for one more launch and restored in finally so later tests keep the test
        // server's scheme.
        String scheme = System.getProperty("server.scheme");
        System.setProperty("server.scheme", "https"); // the production setting
        try {
            String secure = shadowOf(launch(OnlinePayActivity.class, started.intent).webView).getLastLoadedUrl();
            assertTrue(secure, secure.startsWith("https://"));
        } finally {
            System.setProperty("server.scheme", scheme);
        }
    }

    @Test
    public void thePriceLeftAfterBonusesIsNeverBelowZeroAndTheSwitchDecidesWhetherTheyAreSpent() {
        int id = completedRequest(1000);
        App.getInstance().request.setCost(0); // an actual price of 0: the server refuses to apply it
        SelectPaymentMethodActivity refused = open();
        choose(refused, R.id.button_pay_cash);
        // With a cost of 0 the cash choice ends in a snackbar asking for the work cost, and no
        // screen is started.
        waitFor(() -> "Укажите стоимость работ".equals(snackbar(refused)));
        assertNull(shadowOf(refused).peekNextStartedActivity());

        SelectPaymentMethodActivity pay = null;
        // Each row holds a cost, the shown price and the price after points. Against 250 points,
        // 1000 gives 750.00р, and both 250 and 100 give 0.00р; for 100 that is instead of -150, so
        // the result never drops below zero. Prices use a grouping comma and two decimals.
        String[][] cases = {{"1000", "1,000.00р", "750.00р"}, {"250", "250.00р", "0.00р"}, {"100", "100.00р", "0.00р"}};
        for (String[] c : cases) { // the balance is 250 points
            App.getInstance().request.setCost(Double.parseDouble(c[0]));
            pay = open();
            assertEquals(c[1], text(pay, R.id.text_view_price));
            assertEquals("250 баллов", text(pay, R.id.text_view_points_count));
            // The price-after-points row is shown only while the switch is on; each pass turns it
            // on and off again, so the switch ends off.
            assertFalse(pay.findViewById(R.id.layout_price_with_points).isShown());
            click(pay, R.id.switch_compat);
            assertTrue(pay.findViewById(R.id.layout_price_with_points).isShown());
            assertEquals(c[2], text(pay, R.id.text_view_price_with_points));
            click(pay, R.id.switch_compat);
            assertFalse(pay.findViewById(R.id.layout_price_with_points).isShown());
        }
        // A final copy is needed for the lambda; the last case, cost 100, is paid in cash with the
        // switch off.
        SelectPaymentMethodActivity last = pay;
        choose(last, R.id.button_pay_cash);
        waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
        JsonObject r = backend.request(id);
        assertEquals(11, r.get("status").getAsInt());
        // With the switch off, the server keeps the full cost of 100, marks bonuses as unused and
        // stores no usedBonuses field.
        assertEquals(100, r.get("cost").getAsDouble(), 0);
        assertFalse(r.get("isBonusesUsed").getAsBoolean());
        assertNull(r.get("usedBonuses"));
    }

    /**
     * Waits until the content layout is visible, so the prices and buttons are in place before a
     * test reads or taps them.
     */
    private static SelectPaymentMethodActivity open() {
        SelectPaymentMethodActivity pay = launch(SelectPaymentMethodActivity.class);
        waitFor(() -> pay.findViewById(R.id.layout_content_select_payment_method).isShown());
        return pay;
    }

    /** Taps a pay button and answers "Да" to the confirmation. */
    private static void choose(Activity a, int button) {
        // The dialog must carry exactly this message, trailing space included; pressing its
        // positive button goes on with the chosen payment.
        click(a, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы точно хотите выбрать этот способ оплаты? ", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
