/*
 * Binds a list of SectionTitle rows describing one request into a ListView, choosing for each row
 * whether to show plain text, a call button, a star rating, a link button or a transfer
 * confirmation button. setRequestInfoList replaces the data and the status color and triggers a
 * rebind. getView then matches each row's title text exactly to pick its widgets. Values needed on
 * click (phone, price URL, tariff id) are saved in fields while binding and read later by shared
 * click listeners. The transfer button opens a dialog whose answer goes through the request API,
 * and the result is reported with a toast and a RequestUpdatedEvent.
 */
package brivirel.ru.brivirel_2_android.Activity.RequestInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Tariff.TariffActivity;
import brivirel.ru.brivirel_2_android.Event.RequestUpdatedEvent;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.News.SectionTitle;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.R;

class RequestInfoListAdapter extends BaseAdapter {

    /**
     * Upper bound of the rating bar; the value parsed from the rating row is shown on this scale
     * in steps of 0.1.
     */
    private static final int MAX_RATING = 5;

    private Context context;

    private FragmentManager fragmentManager;

    /**
     * Starts empty so getCount returns 0 before setRequestInfoList is first called; after that it
     * is the caller's list object itself, not a copy.
     */
    private ArrayList<SectionTitle> requestInfoList;

    private LayoutInflater layoutInflater;

    /**
     * phone, priceUrl and tariffId are shared by all rows: each is overwritten whenever getView
     * binds the matching row, and the click listeners read whatever value was stored last.
     */
    private String phone;

    private String priceUrl;

    private String tariffId;

    /**
     * Text color for the status row only; when it is null, that row falls back to the same default
     * gray as every other row.
     */
    private Integer color;

    /**
     * Конструктор
     */
    RequestInfoListAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        requestInfoList = new ArrayList<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Создание диалогового окна для подтверждения переноса заявки
     */
    private void showDialog() {
        // The dialog acts on the current request held by App, not on a particular row; positive
        // sends true, negative sends false, and neutral only dismisses.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle("Подтверждение переноса заявки");
        alertDialog.setMessage("Вы действительно хотите перенести заявку?");

        // Кнопка переноса заказа
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Перенести заявку",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequest(true);
                    }
                });

        // Кнопка отмены переноса заказа
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Отменить заявку",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequest(false);
                    }
                });

        // Кнопка закрытия окна
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Закрыть",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Отправка запроса
     */
    private void sendRequest(boolean transferRequest) {
        // confirmTransfer receives the current request id and the user's choice, so both the
        // confirm and the decline answers reach the server through the same call.
        App.getInstance().api.getRequestApi().confirmTransfer(
                App.getInstance().getRequest().getRequestId(),
                transferRequest,
                new RequestApiListener() {
                    @Override
                    public void onRequestLoaded(Request request) {
                        super.onRequestLoaded(request);
                        String message;
                        // Если заявка отменена, то выводим соответствующее сообщение
                        if (request.getStatusString().equals("Заказ отменен клиентом")) {
                            message = "Заказ отменен";
                        } else {
                            message = "Перенос заказа подтвержден";
                        }
                        // After the toast, a RequestUpdatedEvent carrying the returned request id
                        // is posted so that subscribers can reload the screen.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // Обновляем станицу
                        EventBus.getDefault().post(new RequestUpdatedEvent(request.getRequestId(), 3));
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        // A failure only shows the API's message; the list and the request are
                        // left as they were.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Задание списка данных по заяке
     */
    void setRequestInfoList(ArrayList<SectionTitle> requestInfoList, Integer color) {
        // Replacing the list and color, then calling notifyDataSetChanged, makes the ListView call
        // getCount and getView again for its visible rows.
        this.requestInfoList = requestInfoList;
        this.color = color;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return requestInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return requestInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to a row only while the list order
        // does not change.
        return i;
    }

    // Обработчик нажатия кнопки звонка мастеру
    private View.OnClickListener onButtonCallMasterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context != null) {
                // Builds a tel: URI from the last stored phone and opens it with ACTION_VIEW,
                // letting the system pick an app for the number.
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }
    };

    // Обработчик нажатия текста с прайс-листом мастера
    private View.OnClickListener onTextViewShowPriceListClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // PriceListActivity receives the stored price URL under the extra key priceUrl.
            Intent priceListIntent = new Intent(context, PriceListActivity.class);
            priceListIntent.putExtra("priceUrl", priceUrl);
            context.startActivity(priceListIntent);
        }
    };

    // Обработчик нажатия текста с условиями вызова мастера
    private View.OnClickListener onTextViewShowTariffClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // TariffActivity receives the stored tariff id under the extra key tariffId.
            Intent tariffIntent = new Intent(context, TariffActivity.class);
            tariffIntent.putExtra("tariffId", tariffId);
            context.startActivity(tariffIntent);
        }
    };

    // Обработчик кнопки подтверждения переноса заказа
    private View.OnClickListener onButtonConfirmTransferClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDialog();
        }
    };

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A new view is inflated only when no recycled one is supplied; a recycled row still
            // carries the visibility, text and listeners of the row it showed before.
            view = layoutInflater.inflate(R.layout.list_view_reques_info_items, viewGroup, false);
        }

        // Обрабатываем данные по объекту списка
        SectionTitle requestInfoItem = requestInfoList.get(i);

        // Отображаем информацию по заявке
        TextView titleTextView = view.findViewById(R.id.text_view_request_info_title);
        TextView valueTextView = view.findViewById(R.id.text_view_request_info_text);
        Button showActionButton = view.findViewById(R.id.button_request_call_master);
        Button confirmActionButton = view.findViewById(R.id.button_request_confirm_transfer);
        RatingBar ratingBar = view.findViewById(R.id.rating_bar_request_rating);

        // getMonth supplies the row title and getYear the row value; the title string is also the
        // key that selects the row type below.
        String title = requestInfoItem.getMonth();
        String value = requestInfoItem.getYear();

        titleTextView.setText(title);
        valueTextView.setText(value);

        // Устанавливаем видимость текста и кнопки
        valueTextView.setVisibility(View.VISIBLE);
        showActionButton.setVisibility(View.GONE);
        confirmActionButton.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);

        // Если заявка предлагаеться на перенос, то выводим кнопку подтверждения переноса заявки
        if (title.equals("Подтвердить перенос заказа:")) {
            // Titles are compared exactly, trailing spaces included, so a title that differs by
            // one character falls through to the plain text layout.
            confirmActionButton.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            // Задаем обработчик, вызывающий окно подтверждения переноса заяки
            confirmActionButton.setOnClickListener(onButtonConfirmTransferClick);
        }

        // Кнопкой устанавливаем телефон исполнителя
        if (title.equals("Номер телефона исполнителя: ")) {
            // The phone button uses the number itself as its label, and the same value is kept in
            // phone for the click handler.
            showActionButton.setText(value);
            // Устанавливаем видимость кнопки
            showActionButton.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            // Сохраняем телефон исполнителя
            phone = value;
            // Устанавливаем обработчик нажатия на кнопку
            showActionButton.setOnClickListener(onButtonCallMasterClick);
        }

        // Если рейтинг, то выводим звезды рейтинга
        if (title.equals("Средний рейтинг: ")) {
            // Задаем рейтинг
            ratingBar.setMax(MAX_RATING);
            ratingBar.setStepSize(0.1f);
            ratingBar.setIsIndicator(true);
            // parseFloat throws NumberFormatException when the value is not a number; a value of
            // 4.3 shows four full stars and part of a fifth on the 5-star bar.
            ratingBar.setRating(Float.parseFloat(value));
            ratingBar.setVisibility(View.VISIBLE);
            showActionButton.setVisibility(View.GONE);
            valueTextView.setVisibility(View.GONE);
        }

        // Задаем цвет для статуса
        if (title.equals("Статус: ") && color != null) {
            // Only the status row gets the supplied color. Every other row, and a status row when
            // color is null, is set back to #363636, which also undoes a color left on a recycled
            // view.
            valueTextView.setTextColor(color);
        } else {
            valueTextView.setTextColor(Color.parseColor("#363636"));
        }

        // Если это ссылка на прайс-лист мастера, то назначаем обработчик перехода к списку прайс-листа
        if (title.equals("Прайс-лист ")) {
            // Кнопка прайс-листа
            showActionButton.setText("Открыть");
            // Clears the button's compound drawables so the price and tariff buttons show only
            // their text.
            showActionButton.setCompoundDrawables(null, null, null, null);
            // Устанавливаем видимость кнопки
            showActionButton.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            // Сохраняем ссылку на прайс-лист
            priceUrl = value;
            // Обработчик перехода к списку прайс-листов
            showActionButton.setOnClickListener(onTextViewShowPriceListClick);
        }

        // Если это тариф, то назначаем обработчик перехода к списку тарифов
        if (title.equals("Тариф ")) {
            // The row value is kept as the tariff id that TariffActivity receives when the button
            // is tapped.
            tariffId = value;
            // Устанавливаем текст кнопки и убираем иконку
            showActionButton.setText("Посмотреть");
            showActionButton.setCompoundDrawables(null, null, null, null);
            // Устанавливаем видимость кнопки
            showActionButton.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            // Обработчик перехода к списку тарифов
            showActionButton.setOnClickListener(onTextViewShowTariffClick);
        }

        return view;
    }
}
