/*
 * Shows the cost of the shared request and lets the user either accept it or enter an actual
 * price, then moves on to payment method selection. onCreate takes the request from the App
 * singleton before prepareViews runs, because prepareViews formats that request's cost and wires
 * the click listeners held in fields. A custom price overwrites the request's cost and stores the
 * request back on App before the payment screen opens. Tapping the warning text opens a dialog
 * with the terms of service text from the app user's settings.
 */
package brivirel.ru.brivirel_2_android.Activity.ConfirmCostWork;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.Rating.RatingActivity;
import brivirel.ru.brivirel_2_android.Activity.SelectPaymentMethod.SelectPaymentMethodActivity;
import brivirel.ru.brivirel_2_android.Helper.PriceHelper.PriceHelper;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.R;

public class ConfirmCostWorkActivity extends BaseActivity {
    private View layoutContent;
    /**
     * Root content layout, used as the anchor view for every Snackbar this screen shows.
     */
    private LinearLayout view;
    private EditText editTextFactPrice;
    private TextView textViewWarning;
    private App app;
    private Request request;
    /**
     * Latest terms dialog, kept in a field so the dialog's own confirm button can dismiss it; each
     * showOfferDialog call replaces it with a new one.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_cost_work);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow only closes this screen and leaves the request's cost as it is.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.setTitle(getResources().getString(R.string.title_accept_work_cost));

        app = App.getInstance();
        // Same instance App holds, so a cost set on it here is already visible through
        // App.request.
        request = app.request;

        prepareViews();
    }

    private void confirmWork() {
        app.api.getRequestApi().applyRequest(request, new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request request) {
                super.onRequestLoaded(request);

                hideProgressBar();

                Intent intent = new Intent(ConfirmCostWorkActivity.this, RatingActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                hideProgressBar();
            }
        });
    }

    private void prepareViews() {
        view = findViewById(R.id.content_confirm_cost_work);
        layoutContent = findViewById(R.id.layout_content);
        // Tapping empty space in the content area dismisses the soft keyboard opened by the price
        // field.
        layoutContent.setOnClickListener(onLayoutContentClick);
        Button buttonAcceptWorkCost = findViewById(R.id.button_accept_work_cost);
        Button buttonCustomWorkCost = findViewById(R.id.button_custom_work_cost);

        TextView textViewPrice = findViewById(R.id.text_view_price);
        PriceHelper priceHelper = new PriceHelper();
        // The text is set once here; validatePrice later changes the request's cost without
        // refreshing this view.
        textViewPrice.setText(priceHelper.formatPrice(request.getCost()));

        editTextFactPrice = findViewById(R.id.edit_text_fact_price);

        textViewWarning = findViewById(R.id.text_view_warning);

        buttonAcceptWorkCost.setOnClickListener(onAcceptWorkCostButtonClick);
        buttonCustomWorkCost.setOnClickListener(onCustomWorkCostButtonClick);
        textViewWarning.setOnClickListener(onTextViewWarningClick);
    }

    /**
     * Обработчик события нажатия на область содержимого: скрывает клавиатуру
     */
    private View.OnClickListener onLayoutContentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
        }
    };

    /**
     * Обработчик события нажатия на кнопку указания другой цены
     */
    private View.OnClickListener onCustomWorkCostButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String price = editTextFactPrice.getText().toString();
            validatePrice(price);
        }
    };

    /**
     * Обработчик события нажатия на кнопку принятия цены заявки
     */
    private View.OnClickListener onAcceptWorkCostButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSelectPaymentMethodActivity();
        }
    };

    /**
     * Обработчик события нажатия на кнопку открытия диалогового окна с текстом оферты
     */
    private View.OnClickListener onTextViewWarningClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showOfferDialog();
        }
    };

    /**
     * Валидация цены
     */
    private void validatePrice(String price) {
        // An empty field or a lone decimal point gets a warning and the screen stays open; any
        // other text, e.g. "1500", becomes cost 1500.0 and payment selection opens.
        if (price.equals("") || price.equals(".") || price.length() == 0) {
            Snackbar.make(view, "Укажите фактическую цену!", Snackbar.LENGTH_SHORT).show();
        } else {
            // Reads the field's text again rather than using the price argument; both come from
            // the same field within one click.
            request.setCost(Double.valueOf(editTextFactPrice.getText().toString()));
            App.getInstance().request = request;
            openSelectPaymentMethodActivity();
        }
    }

    private void showOfferDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        TextView textViewOffer = dialogView.findViewById(R.id.text_view_oferta);
        textViewOffer.setText(App.getInstance().getAppUser().getSettings().getTermsOfServiceText());
        Button buttonDialogConfirm = dialogView.findViewById(R.id.button_dialog_conform);
        buttonDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alertDialog is assigned after this listener is built but before the dialog is
                // shown, so it is set by the time a click arrives.
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Both the accept button and a valid custom price end here; accepting keeps the cost the
     * request already had.
     */
    private void openSelectPaymentMethodActivity() {
        Intent intent = new Intent(this, SelectPaymentMethodActivity.class);
        startActivity(intent);
    }
}
