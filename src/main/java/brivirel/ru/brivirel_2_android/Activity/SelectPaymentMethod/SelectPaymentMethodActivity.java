/*
 * Lets the user pay for the request held in App either in cash or online, optionally spending
 * their bonus balance. onCreate reads the request, wires the views with the content hidden, then
 * loads the profile, and only a loaded profile reveals the content and fills in the prices. Both
 * buttons pass through a confirmation dialog. Cash calls setPaymentTypeAndConfirm directly, while
 * online first opens OnlinePayActivity and makes that call only when it returns RESULT_OK. A
 * successful payment-type call chains into applyRequest and then opens RatingActivity, sending the
 * switch state held in isBonusesUsed as the bonus flag.
 */
package brivirel.ru.brivirel_2_android.Activity.SelectPaymentMethod;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.OnlinePayActivity.OnlinePayActivity;
import brivirel.ru.brivirel_2_android.Activity.Rating.RatingActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.R;

public class SelectPaymentMethodActivity extends BaseActivity {
    /**
     * The 0/1 values sent to setPaymentType as the bonus flag.
     */
    private final int dontUseBonuses = 0;
    private final int useBonuses = 1;
    /**
     * Payment type codes passed to the server; they also pick the branch in the confirmation
     * dialog.
     */
    private final int PAYMENT_TYPE_CASH = 1;
    private final int PAYMENT_TYPE_ONLINE = 2;
    /**
     * Request code that ties the result in onActivityResult to the OnlinePayActivity started by
     * openOnlinePayActivity.
     */
    private final int PAYMENT_CODE = 777;
    /**
     * Changed only by the switch listener and read only when setPaymentTypeAndConfirm sends it, so
     * toggling has no effect until a payment is confirmed.
     */
    private int isBonusesUsed = dontUseBonuses;
    private TextView textViewPrice;
    private TextView textViewPoints;
    private TextView textViewPriceWithPoints;
    private Button buttonPayCash;
    private Button buttonPayOnline;
    private LinearLayout rootLayout;
    private SwitchCompat switchCompat;
    private View layoutPriceWithPoints;
    private Request request;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_method);
        prepareToolbar();
        setTitle("Выберите способ оплаты");
        // The request must be in place before loadMyProfile, because its success callback calls
        // setViewsValues, which reads request.getCost().
        getRequestFromApp();
        prepareViews();
        loadMyProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK records the online payment type. Other result codes besides
        // RESULT_CANCELED are silently ignored.
        if (resultCode == RESULT_OK && requestCode == PAYMENT_CODE) {
            setPaymentTypeAndConfirm(PAYMENT_TYPE_ONLINE);
        }
        if (resultCode == RESULT_CANCELED && requestCode == PAYMENT_CODE) {
            Toast.makeText(getBaseContext(), "Не удалось произвести оплату", Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void prepareViews() {
        rootLayout = findViewById(R.id.layout_content_select_payment_method);
        // Kept hidden until the profile arrives. If loading fails, it stays hidden and only a
        // snackbar appears.
        rootLayout.setVisibility(View.GONE);
        textViewPrice = findViewById(R.id.text_view_price);
        textViewPoints = findViewById(R.id.text_view_points_count);
        textViewPriceWithPoints = findViewById(R.id.text_view_price_with_points);
        layoutPriceWithPoints = findViewById(R.id.layout_price_with_points);
        switchCompat = findViewById(R.id.switch_compat);
        // Checking shows the row with the reduced price and sets the flag to 1. Unchecking hides
        // the row and sets it back to 0.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                layoutPriceWithPoints.setVisibility(View.VISIBLE);
                isBonusesUsed = useBonuses;
            } else {
                layoutPriceWithPoints.setVisibility(View.GONE);
                isBonusesUsed = dontUseBonuses;
            }
        });
        textViewPriceWithPoints = findViewById(R.id.text_view_price_with_points);
        layoutPriceWithPoints = findViewById(R.id.layout_price_with_points);
        buttonPayCash = findViewById(R.id.button_pay_cash);
        buttonPayCash.setOnClickListener(v -> confirmPaymentType(PAYMENT_TYPE_CASH));
        buttonPayOnline =  findViewById(R.id.button_pay_online);
        buttonPayOnline.setOnClickListener(v -> confirmPaymentType(PAYMENT_TYPE_ONLINE));
    }

    private void setViewsValues() {
        // Uses the default locale's grouping and decimals, e.g. a cost of 1234.5 renders as
        // "1,234.50р" in an English locale.
        textViewPrice.setText(String.format("%1$,.2fр", request.getCost()));
        textViewPoints.setText(String.format("%s", user.getAccountClient().getFormattedBalance()));
        // Amount left to pay after the bonus balance is spent, never below zero
        double priceWithPoints = request.getCost() - user.getAccountClient().getBalance();
        // The negated comparison turns both negative results and NaN into zero, e.g. a cost of 500
        // with a balance of 800 gives -300, which is shown as 0.00р.
        if (!(priceWithPoints > 0)) {
            priceWithPoints = 0d;
        }
        textViewPriceWithPoints.setText(String.format("%1$,.2fр", priceWithPoints));
    }

    private void loadMyProfile() {
        showProgressBar();
        App.getInstance().api.getProfileApi().getProfile(new ProfileApiListener() {
            @Override
            public void onProfileLoaded(User user) {
                super.onProfileLoaded(user);
                rootLayout.setVisibility(View.VISIBLE);
                hideProgressBar();
                // The user field must be set before setViewsValues, which reads the account
                // balance from it.
                SelectPaymentMethodActivity.this.user = user;
                setViewsValues();
            }
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                hideProgressBar();
                // There is no retry, so the screen stays empty apart from the toolbar's back
                // navigation.
                showSnackbar("Не удалось загрузить профиль", rootLayout);
            }
        });
    }

    private void getRequestFromApp() {
        request = App.getInstance().request;
    }

    /**
     * Nothing is sent until "Да" is pressed, and "Нет" just dismisses the dialog.
     */
    private void confirmPaymentType(int paymentType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Вы точно хотите выбрать этот способ оплаты? ")
                .setPositiveButton("Да", (dialog, id) -> {
                    if (paymentType == PAYMENT_TYPE_CASH) {
                        setPaymentTypeAndConfirm(PAYMENT_TYPE_CASH);
                    } else {
                        openOnlinePayActivity();
                    }
                })
                .setNegativeButton("Нет", null);
        builder.create().show();
    }

    private void openOnlinePayActivity() {
        Intent intent = new Intent(this, OnlinePayActivity.class);
        // The full request cost is passed as the amount, whatever the bonus switch state is.
        intent.putExtra("amount", request.getCost());
        intent.putExtra("requestId", request.getRequestId());
        startActivityForResult(intent, PAYMENT_CODE);
    }

    private void setPaymentTypeAndConfirm(int paymentType) {
        // The spinner shown here is not hidden on success. It stays up through confirmWork, which
        // hides it when applyRequest finishes.
        showProgressBar();
        App.getInstance().api.getRequestApi().setPaymentType(request.getRequestId(),
                paymentType, isBonusesUsed, new RequestApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                confirmWork();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // On failure the spinner is hidden without showing a message, and the user can
                // press a payment button again.
                hideProgressBar();
            }
        });
    }

    private void confirmWork() {
        // Second step after the payment type is stored. It applies the request and, on success,
        // opens RatingActivity without finishing this activity.
        App.getInstance().api.getRequestApi().applyRequest(request, new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request request) {
                super.onRequestLoaded(request);
                hideProgressBar();
                Intent intent = new Intent(SelectPaymentMethodActivity.this, RatingActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // Shows the server's error text as-is, anchored to rootLayout.
                Snackbar.make(rootLayout, error, Snackbar.LENGTH_SHORT).show();
                hideProgressBar();
            }
        });
    }
}
