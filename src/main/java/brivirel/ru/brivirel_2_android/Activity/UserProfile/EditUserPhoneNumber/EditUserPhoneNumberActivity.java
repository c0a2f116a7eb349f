/*
 * Lets the user change their phone number in two steps. The send button checks the entered digits,
 * builds a "+7" number, asks the auth API to send an SMS code and starts a 30-second countdown
 * that keeps the send button disabled. The send click first locks the confirm button and code
 * field, and unlocks them only if the number passes the check. The confirm button sends the stored
 * number and the typed code to the profile API, so confirming relies on a send having been tried
 * first. The countdown is cancelled when the screen is left or destroyed.
 */
package brivirel.ru.brivirel_2_android.Activity.UserProfile.EditUserPhoneNumber;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Profile.ProfileFragment;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.AuthApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

public class EditUserPhoneNumberActivity extends BaseActivity {

    /**
     * Digits required in the raw masked entry, not counting the "+7" prefix.
     */
    private static final int PHONE_LENGTH = 10;

    /**
     * Shortest code the confirm button will submit; there is no upper length limit.
     */
    private static final int CODE_MIN_LENGTH = 4;

    /**
     * Resend lock-out in milliseconds (30 s), counted down in TIMER_STEP steps of one second.
     */
    private static final int LATENCY = 30000;
    private static final int TIMER_STEP = 1000;

    private MaskedEditText editTextPhoneNumber;

    /**
     * Full number last built by checkNumber and read by the confirm handler, so it stays null
     * until a send has been tried.
     */
    private String phoneNumber;

    private LinearLayout view;

    private Button buttonSendCode;
    private Button buttonConfirmCode;
    private EditText editTextCode;

    private View layoutContent;

    /**
     * Kept so stopTimer can cancel the running countdown; null when none is held.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_phone_number);
        setTitle("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prepareViews();
    }

    /**
     * Binds the views and click handlers; a tap on the content area hides the keyboard.
     */
    private void prepareViews() {
        view = findViewById(R.id.content_edit_user_phone_number);
        layoutContent = findViewById(R.id.layout_content);

        layoutContent.setOnClickListener(onLayoutRootClick);

        buttonSendCode = findViewById(R.id.button_user_send_code);
        buttonConfirmCode = findViewById(R.id.button_confirm_code);
        editTextCode = findViewById(R.id.edit_text_user_code);
        editTextPhoneNumber = findViewById(R.id.user_new_phone_number_edit_text);

        buttonSendCode.setOnClickListener(onButtonSendCodeClick);
        buttonConfirmCode.setOnClickListener(onButtonConfirmCodeClick);
    }

    private void checkNumber(View view) {
        // The "+7" prefix is left out of the length check below, so the raw entry needs all
        // PHONE_LENGTH (10) digits.
        phoneNumber = "+" + "7" + editTextPhoneNumber.getRawText();
        if (phoneNumber.equals("") || editTextPhoneNumber.getRawText().length() < PHONE_LENGTH) {
            showSnackbar("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u043e!", view);
        } else {
            buttonConfirmCode.setEnabled(true);
            editTextCode.setEnabled(true);
            receiveCode(phoneNumber);
        }
    }

    private View.OnClickListener onButtonSendCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Locks the code step before validating, so a number that fails the check leaves it
            // locked.
            buttonConfirmCode.setEnabled(false);
            editTextCode.setEnabled(false);
            checkNumber(v);
        }
    };

    private View.OnClickListener onButtonConfirmCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = editTextCode.getText().toString();
            // For example, "123" is rejected with a snackbar and "1234" is sent.
            if (code.equals("") || code.length() < CODE_MIN_LENGTH) {
                showSnackbar("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0434!", v);
            } else {
                confirmCode(phoneNumber, code);
            }
        }
    };

    private void confirmCode(final String phoneNumber, final String code) {
        App.getInstance().api.getProfileApi().changePhone(phoneNumber, code, new ProfileApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Sets the static flag on ProfileFragment only after the change succeeds.
                ProfileFragment.IS_UPDATED = true;
                showSnackbar("\u041d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043c\u0435\u043d\u0435\u043d!", view);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showSnackbar(error, view);
            }
        });
    }

    private void receiveCode(final String phoneNumber) {
        // The timer starts before the SMS request, so the send button stays locked even if sending
        // fails.
        startTimer();

        App.getInstance().api.getBaseAuthApi().sendSMS(phoneNumber, new AuthApiListener() {
            @Override
            public void onSmsSent() {
                // Only defers to the base listener; a failure instead shows its error in a
                // snackbar on the content layout.
                super.onSmsSent();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showSnackbar(error, view);
            }
        });
    }

    private void startTimer() {
        countDownTimer = new CountDownTimer(LATENCY, TIMER_STEP) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left come from integer division; for example, 12400 ms left shows 12.
                buttonSendCode.setText("\u0412\u044b\u0441\u043b\u0430\u0442\u044c \u0435\u0449\u0435 \u043e\u0434\u0438\u043d \u043a\u043e\u0434 \u043c\u043e\u0436\u043d\u043e \u0447\u0435\u0440\u0435\u0437 " + (millisUntilFinished/TIMER_STEP) + " \u0441.");
                // Disabled again on every tick, so the button stays locked for the whole
                // countdown.
                buttonSendCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Restores the send label and allows a new code to be requested.
                buttonSendCode.setText("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043a\u043e\u0434");
                buttonSendCode.setEnabled(true);
            }
        }.start();
    }

    private void stopTimer() {
        // The null check makes repeated calls harmless, since onBackPressed and onDestroy can both
        // run it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopTimer();
        finish();
    }

    private View.OnClickListener onLayoutRootClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
        }
    };
}
