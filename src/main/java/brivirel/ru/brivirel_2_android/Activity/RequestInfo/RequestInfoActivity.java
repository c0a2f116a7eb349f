/*
 * Displays the details of the request held in the App singleton as a list of label and value rows,
 * and keeps it current while the screen is open. onCreate builds the adapter and toolbar, then
 * loadList turns the request into rows with prepareRequestInfoList. That method also sets the
 * title and the status color that is passed to the adapter. When a RequestUpdatedEvent for the
 * same request arrives, reloadRequest fetches the request again, replaces the shared one and
 * rebuilds the list. For two statuses a dialog also offers to open the tracking or payment screen.
 */
package brivirel.ru.brivirel_2_android.Activity.RequestInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.ConfirmCostWork.ConfirmCostWorkActivity;
import brivirel.ru.brivirel_2_android.Activity.Map.TrackingMasterActivity;
import brivirel.ru.brivirel_2_android.Event.RequestUpdatedEvent;
import brivirel.ru.brivirel_2_android.Helper.PriceHelper.PriceHelper;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.News.SectionTitle;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.R;

public class RequestInfoActivity extends BaseActivity {

    private RequestInfoListAdapter requestInfoListAdapter;
    private Integer color;

    /**
     * Inserts separators counting from the end, so only the last 13 characters get positions; for
     * "12345678901" the steps give "123456789-01", "1234567-89-01", "1234)567-89-01" and finally
     * "1(234)567-89-01".
     */
    public static String formatPhoneNumber(String phoneNumber) {
        // A null number throws on length() and comes back as null.
        try {
            // Each insertion adds one character, which is why the offsets from the end grow 2, 5,
            // 9, 13.
            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 2) + "-" + phoneNumber.substring(phoneNumber.length() - 2);
            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 5) + "-" + phoneNumber.substring(phoneNumber.length() - 5);
            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 9) + ")" + phoneNumber.substring(phoneNumber.length() - 9);
            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 13) + "(" + phoneNumber.substring(phoneNumber.length() - 13);
        } catch (Exception e) {
            // a number that is too short stays formatted up to the failing step
        }

        return phoneNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_info);

        prepareViews();
        loadList();
    }

    /**
     * Reads App.getInstance().request at call time, so after reloadRequest replaces that field,
     * the same call shows the fresh data.
     */
    private void loadList() {
        ArrayList<SectionTitle> requestInfoArrayList = prepareRequestInfoList(App.getInstance().request);
        // color is assigned inside prepareRequestInfoList, so the list must be built before color
        // is passed here.
        requestInfoListAdapter.setRequestInfoList(requestInfoArrayList, color);
    }

    public void prepareViews() {
        requestInfoListAdapter = new RequestInfoListAdapter(this, getSupportFragmentManager());
        ListView requestInfoListView = findViewById(R.id.list_view_request_info);
        requestInfoListView.setAdapter(requestInfoListAdapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private ArrayList<SectionTitle> prepareRequestInfoList(Request request) {
        ArrayList<SectionTitle> requestInfoArrayList = new ArrayList<>();

        // Dates are formatted with the device's default locale, so weekday and month names follow
        // the system language.
        SimpleDateFormat sdf = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss", Locale.getDefault());

        // Building the list also sets the screen title as a side effect.
        setTitle("Заявка № " + String.valueOf(request.getRequestId()));

        if (request.getMessage() != null) {
            String message = request.getMessage();
            // A message that is present but empty gets placeholder text; a null message leaves out
            // the row entirely.
            if (message.isEmpty()) {
                message += "Текст отсутсвует";
            }
            requestInfoArrayList.add(new SectionTitle("Сообщение: ", message));
        }

        // assignStatusColor must run before getStatusColor reads the color for the current status.
        request.assignStatusColor(request.getStatus());

        color = request.getStatusColor();


        if (request.getStatusString() != null) {

            requestInfoArrayList.add(new SectionTitle("Статус: ", request.getStatusString()));
        }
        if (request.getFailureReason() != null && !request.getFailureReason().equals("")) {
            requestInfoArrayList.add(new SectionTitle("Причина отмены заказа:", request.getFailureReason()));
        }
        if (request.getHoldOverReason() != null  && !request.getHoldOverReason().equals("")){
            requestInfoArrayList.add(new SectionTitle("Причина переноса заказа:", request.getHoldOverReason()));
        }
        // Compares against the displayed status text rather than a status code, so this row
        // appears only on an exact match, and it shows the hold-over reason again.
        if ("Заказ отложен специалистом".equals(request.getStatusString())){
            requestInfoArrayList.add(new SectionTitle("Подтвердить перенос заказа:", request.getHoldOverReason()));
        }
        // An average rating of exactly 0.0 is treated as not yet rated and the row is hidden.
        if (request.getAvgRating() != 0.0) {
            requestInfoArrayList.add(new SectionTitle("Средний рейтинг: ", String.valueOf(request.getAvgRating())));
        }
        if (request.getReview() != null && !request.getReview().equals("")) {
            requestInfoArrayList.add(new SectionTitle("Комментарий к оценке: ", request.getReview()));
        }
        if (request.getAddressInfo() != null) {
            requestInfoArrayList.add(new SectionTitle("Адрес: ", request.getAddressInfo().getAddressString()));
        }

        String deviceBrand = "";

        if (request.getDeviceBrand() != null) {
            deviceBrand = request.getDeviceBrand().toString();
        }

        String deviceType = "";

        if (request.getDeviceType() != null) {
            deviceType = request.getDeviceType().toString();
        }

        // The equipment row is always added; with both values missing it shows a single space.
        requestInfoArrayList.add(new SectionTitle("Оборудование: ", deviceType + " " + deviceBrand));

        if (request.getCreateDate() != null) {
            requestInfoArrayList.add(new SectionTitle("Время создания заявки: ", sdf.format(request.getCreateDate())));
        }

        if (request.getSchedule() != null) {
            requestInfoArrayList.add(new SectionTitle("Тип заявки: ", request.getSchedule().getDescription()));
        }

        if (request.getScheduleDate() != null) {
            requestInfoArrayList.add(new SectionTitle("Точное время назначения заявки: ", sdf.format(request.getScheduleDate())));
        }

        if (request.getApplyingDate() != null) {
            requestInfoArrayList.add(new SectionTitle("Время назначения системой специалиста: ", sdf.format(request.getApplyingDate())));
        }

        // Price rows appear only for a positive cost, and the total subtracts used bonuses when
        // present: a cost of 1500 with 300 bonuses shows a total of 1200.
        if (request.getCost() > 0) {

            String cost = new PriceHelper().formatPrice(request.getCost());

            requestInfoArrayList.add(new SectionTitle("Цена: ", cost));

            double totalPrice = request.getCost();

            if (request.getUsedBonuses() != null) {
                totalPrice = request.getCost() - request.getUsedBonuses();
            }

            String totalPriceString = new PriceHelper().formatPrice(totalPrice);

            requestInfoArrayList.add(new SectionTitle("Итого: ", totalPriceString));

            // The bonus count row depends on the isBonusesUsed flag, separately from the null
            // check used for the total.
            if (request.isBonusesUsed()) {
                String bonusesUsed = String.format("%dб.", request.getUsedBonuses());
                requestInfoArrayList.add(new SectionTitle("Количество потраченных бонусов: ", bonusesUsed));
            }
        }

        if (request.getTechnician() != null) {
            String phone = request.getTechnician().getPhone();
            // An empty phone number skips only the phone row; the name, call cost and diagnosis
            // cost rows are added for any assigned technician.
            if (!phone.isEmpty()) {
                phone = formatPhoneNumber(phone);
                requestInfoArrayList.add(new SectionTitle("Номер телефона исполнителя: ", phone));
            }
            requestInfoArrayList.add(new SectionTitle("Исполнитель: ", request.getTechnician().getName()));
            requestInfoArrayList.add(new SectionTitle("Стоимость вызова: ", new PriceHelper().formatPrice(request.getTechnician().getRequestCost())));
            requestInfoArrayList.add(new SectionTitle("Стоимость диагностики: ", new PriceHelper().formatPrice(request.getTechnician().getDiagnosisCost())));
            if (request.getTechnician().getOrganization() != null) {
                requestInfoArrayList.add(new SectionTitle("Организация: ", request.getTechnician().getOrganization().getName()));
            }
        }

        String priceListUrl = request.getOrganizationPriceListUrl();

        // A null or empty URL leaves out the price-list row.
        if (priceListUrl != null && !priceListUrl.isEmpty()) {
            requestInfoArrayList.add(new SectionTitle("Прайс-лист ", priceListUrl));
        }

        if (request.getTariff() != null) {
            requestInfoArrayList.add(new SectionTitle("Тариф ", String.valueOf(request.getTariff().getTariffId())));
        }

        return requestInfoArrayList;
    }

    private void reloadRequest() {
        // Fetches the request again by the id of the shared request; on success the shared request
        // is replaced and the list rebuilt, on failure the old list stays.
        App.getInstance().api.getRequestApi().infoRequest(App.getInstance().request.getRequestId(), new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request request) {
                super.onRequestLoaded(request);
                App.getInstance().request = request;
                loadList();
            }

            @Override
            public void onFailure() {
                super.onFailure();
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                // Only the failure callback that carries a message shows a toast; the other one
                // leaves the screen unchanged.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showTransitionDialog(final int newStatus) {

        // The cancel button is set for every status, but only the two handled statuses get a
        // positive button, so any other status would show a dialog with cancel alone.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Отмена", (dialog, which) -> {
            alertDialog.dismiss();
        });

        switch (newStatus) {
            case Request.STATUS_TECHNICIAN_ON_THE_WAY:
                alertDialog.setMessage("Специалист выехал по вашему заказу, хотите перейти на карту?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Перейти", (dialog, which) -> {
                    // This activity is not finished before the tracking screen starts, so back
                    // navigation returns here.
                    getFragmentManager().popBackStack();
                    Intent intent = new Intent(getApplicationContext(), TrackingMasterActivity.class);
                    startActivity(intent);

                });
                break;
            case Request.STATUS_COMPLETED:
                alertDialog.setMessage("Специалист завершил работу по вашему заказу, хотите перейти на экран оплаты заказа? ");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Перейти", (dialog, which) -> {
                    getFragmentManager().popBackStack();
                    Intent intent = new Intent(getApplicationContext(), ConfirmCostWorkActivity.class);

                    startActivity(intent);

                });

                break;
            default:
                break;
        }
        alertDialog.show();
    }


    /**
     * Invoked through EventBus; events for other request ids are ignored.
     */
    @Subscribe
    public void onRequestUpdatedEvent(RequestUpdatedEvent event) {
        int requestId = App.getInstance().request.getRequestId();
        if (event.requestId == requestId) {
            int status = event.status;
            // The reload runs asynchronously, so the dialog appears before the refreshed details
            // arrive; every update for this request triggers a reload, not only the two statuses
            // below.
            reloadRequest();

            // 5: specialist is on the way, 7: work finished and awaiting payment
            if (status == Request.STATUS_TECHNICIAN_ON_THE_WAY || status == Request.STATUS_COMPLETED) {
                showTransitionDialog(event.status);
            }
        }
    }


}
