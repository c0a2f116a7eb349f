/*
 * Robolectric tests of the request details screen, a ListView of titled rows built from
 * App.getInstance().request. open() puts the server's copy of a request into App and launches the
 * screen. row() finds a row by the title SectionTitle returns from getMonth and binds a fresh view
 * from the adapter, so text() and tap() work on that view and not on what is drawn. Row buttons
 * start the dialer, the price list, the tariff screen or the transfer dialog. After connect(),
 * pushed status changes rebuild the rows and can show a dialog leading to the tracking map or to
 * the cost confirmation.
 */
package brivirel.ru.brivirel_2_android.Activity.RequestInfo;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brivirel.ru.brivirel_2_android.Activity.ConfirmCostWork.ConfirmCostWorkActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Tariff.TariffActivity;
import brivirel.ru.brivirel_2_android.Activity.Map.TrackingMasterActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.News.SectionTitle;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RequestInfoActivityTest extends AppTestBase {

    @Test
    public void showsTheRequestCallsOpensPriceListAndTariffAndConfirmsTheTransfer() {
        signIn();
        int id = createRequest().getRequestId();
        backend.assignTechnician(id, 1);
        // The four-argument setStatus also takes a cost and a reason; here only the reason is
        // given, and it shows in its own row.
        backend.setStatus(id, 9, null, "Нужна запчасть");
        RequestInfoActivity info = open(id);

        assertEquals("Заявка № " + id, info.getTitle().toString());
        assertEquals("Заказ отложен специалистом", text(info, "Статус: "));
        // The status text for status 9 is drawn in yellow, rgb(245, 202, 0).
        assertEquals(Color.rgb(245, 202, 0), ((TextView) row(info, "Статус: ").findViewById(R.id.text_view_request_info_text)).getCurrentTextColor());
        assertEquals("Нужна запчасть", text(info, "Причина переноса заказа:"));
        assertEquals("+7(916)111-00-01", tap(info, "Номер телефона исполнителя: ", R.id.button_request_call_master));
        assertEquals("tel:+7(916)111-00-01", shadowOf(info).getNextStartedActivity().getDataString());

        // The price-list and tariff rows reuse the call button's id under other labels.
        assertEquals("Открыть", tap(info, "Прайс-лист ", R.id.button_request_call_master));
        Intent prices = shadowOf(info).getNextStartedActivity();
        // The intent is launched to check that the WebView loads a page under the backend's base
        // URL.
        WebView page = launch(PriceListActivity.class, prices).findViewById(R.id.web_view_price_list);
        assertEquals(backend.baseUrl() + "/price-list/1", shadowOf(page).getLastLoadedUrl());
        assertEquals("Посмотреть", tap(info, "Тариф ", R.id.button_request_call_master));
        Intent tariff = shadowOf(info).getNextStartedActivity();
        assertEquals(TariffActivity.class.getName(), tariff.getComponent().getClassName());
        // The tariff id travels as a String extra, not an int.
        assertEquals("1", tariff.getStringExtra("tariffId"));

        tap(info, "Подтвердить перенос заказа:", R.id.button_request_confirm_transfer);
        // Confirming the transfer sets status 99 on the backend, changes the status text, shows a
        // toast and removes the confirm row.
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Перенос заказа подтвержден клиентом".equals(text(info, "Статус: ")));
        assertEquals(99, backend.request(id).get("status").getAsInt());
        assertEquals("Перенос заказа подтвержден", ShadowToast.getTextOfLatestToast());
        assertNull(row(info, "Подтвердить перенос заказа:"));
    }

    @Test
    public void refusingTheTransferCancelsTheRequest() {
        signIn();
        int id = createRequest().getRequestId();
        backend.setStatus(id, 9);
        RequestInfoActivity info = open(id);
        tap(info, "Подтвердить перенос заказа:", R.id.button_request_confirm_transfer);
        // Refusing the transfer cancels the request, which is status 4 on the backend.
        button(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> "Заказ отменен клиентом".equals(text(info, "Статус: ")));
        assertEquals(4, backend.request(id).get("status").getAsInt());
        assertEquals("Заказ отменен", ShadowToast.getTextOfLatestToast());
    }

    /** Pushed changes of this request refresh the rows; 5 and 7 offer the map and the payment. */
    @Test
    public void statusUpdatesRefreshTheRowsAndOfferTheMapOrThePayment() {
        signIn();
        int other = createRequest().getRequestId();
        int id = createRequest().getRequestId();
        backend.assignTechnician(id, 1);
        connect();
        RequestInfoActivity info = open(id);

        // The other request's status 5 push must leave this screen alone, which is why no dialog
        // is expected after this request's status 3.
        backend.setStatus(other, 5);
        backend.setStatus(id, 3);
        waitFor(() -> "Заказ подтвержден".equals(text(info, "Статус: ")));
        assertNull(ShadowDialog.getLatestDialog());
        backend.setStatus(id, 5);
        waitFor(() -> "Специалист выехал".equals(text(info, "Статус: ")));
        assertEquals(TrackingMasterActivity.class.getName(), goOn(info));
        // A cost of 1500.0 is shown as the double's text plus "р.", so "1500.0р.".
        backend.setStatus(id, 7, 1500.0, null);
        waitFor(() -> "1500.0р.".equals(text(info, "Цена: ")));
        assertEquals(ConfirmCostWorkActivity.class.getName(), goOn(info));
    }

    /** The rows' rules, for a request as the app gets it in a push. */
    @Test
    public void rowsFollowTheRequestsFields() throws Exception {
        // Built from JSON the way a push carries it, with no server; the technician's empty phone
        // and missing organisation must hide those two rows.
        App.getInstance().request = (Request) JsonParser.parseEntityFromJson(new JSONObject("{requestId:7, status:11,"
                + " statusString:'Заказ оплачен', message:'', avgRating:4.5, cost:1000, usedBonuses:200, isBonusesUsed:true,"
                + " technician:{name:'Алексей', phone:'', requestCost:500, diagnosisCost:300}}"), Request.class);
        RequestInfoActivity info = launch(RequestInfoActivity.class);
        // An empty message shows the placeholder text.
        assertEquals("Текст отсутсвует", text(info, "Сообщение: "));
        // Status 11 is drawn in green, rgb(69, 205, 98).
        assertEquals(Color.rgb(69, 205, 98), ((TextView) row(info, "Статус: ").findViewById(R.id.text_view_request_info_text)).getCurrentTextColor());
        assertEquals(4.5f, ((RatingBar) row(info, "Средний рейтинг: ").findViewById(R.id.rating_bar_request_rating)).getRating(), 0.01);
        assertEquals("1000.0р.", text(info, "Цена: "));
        // With isBonusesUsed set, the total is the cost minus the used bonuses: 1000 - 200 =
        // 800.0.
        assertEquals("800.0р.", text(info, "Итого: "));
        assertEquals("200б.", text(info, "Количество потраченных бонусов: "));
        assertEquals("Алексей", text(info, "Исполнитель: "));
        assertEquals("300.0р.", text(info, "Стоимость диагностики: "));
        assertNull(row(info, "Номер телефона исполнителя: "));
        assertNull(row(info, "Организация: "));
    }

    @Test
    public void phoneFormattingInsertsBracketsAndDashesFromTheRight() {
        // The same cases as the map screen's formatter; here the method is public static and is
        // called directly.
        assertEquals("7(916)123-45-67", RequestInfoActivity.formatPhoneNumber("79161234567"));
        assertEquals("+7(916)111-00-01", RequestInfoActivity.formatPhoneNumber("+79161110001"));
        assertEquals("1-23-45", RequestInfoActivity.formatPhoneNumber("12345"));
        assertEquals("", RequestInfoActivity.formatPhoneNumber(""));
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Accepts the latest status dialog; returns the screen it started. */
    private static String goOn(RequestInfoActivity info) {
        button(AlertDialog.BUTTON_POSITIVE);
        // The tap starts the next screen asynchronously, so the test waits for an intent before
        // popping it.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        return nextStarted(info);
    }

    /** Opens the screen as the history list does, with the server's request in App. */
    private static RequestInfoActivity open(int id) {
        App.getInstance().request = call(l -> App.getInstance().api.getRequestApi().infoRequest(id, l));
        return launch(RequestInfoActivity.class);
    }

    /** The row with this title as the list shows it, or null. */
    private static View row(RequestInfoActivity info, String title) {
        ListView list = info.findViewById(R.id.list_view_request_info);
        for (int i = 0; i < list.getCount(); i++) {
            // Titles must match exactly, including their trailing spaces and colons.
            if (((SectionTitle) list.getItemAtPosition(i)).getMonth().equals(title)) {
                // A null convertView makes each call bind a new view from the adapter's current
                // data, so repeated reads see updates.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static String text(RequestInfoActivity info, String title) {
        View row = row(info, title);
        // Returns null when the row is absent, so the equals checks inside waitFor simply stay
        // false until it appears.
        return row == null ? null : ((TextView) row.findViewById(R.id.text_view_request_info_text)).getText().toString();
    }

    /** Taps the row's (visible) button; returns its text. */
    private static String tap(RequestInfoActivity info, String title, int button) {
        TextView view = row(info, title).findViewById(button);
        // Only a visible button counts as offered, so a hidden one fails here before it can be
        // clicked.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        return view.getText().toString();
    }
}
