/*
 * Runs the phone sign-in as network steps chained through listener callbacks. The send-code button
 * asks the auth API for an SMS. The login button trades the phone and code for an access token,
 * then sends the push token and loads settings before MainActivity opens. The field phoneNumber is
 * shared between the two buttons, so the login step uses the number from the latest send-code tap.
 * The code field and login button are enabled in onSmsSent, and any step's error is shown as a
 * snackbar on the content view.
 */
package brivirel.ru.brivirel_2_android.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.AuthApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.SettingsApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Settings.Settings;
import brivirel.ru.brivirel_2_android.Model.StringHelper;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.R;

/**
 * The launcher: creates the App, then signs in by phone and SMS code, unless an access token is
 * stored already. The extras it was started with (a notification's) go on to MainActivity.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The length is measured on the assembled number, which already includes "+7". So 8 raw digits
     * are enough to pass: "+7" plus 8 digits gives 10 characters.
     */
    private static final int PHONE_LENGTH = 10;
    /**
     * Codes shorter than 4 characters are refused before any request, and longer ones are sent
     * unchanged.
     */
    private static final int CODE_MIN_LENGTH = 4;

    private MaskedEditText editTextPhoneNumber;
    private EditText editTextCode;
    private Button buttonLogin;
    /**
     * Anchor for every snackbar on this screen. It is set in prepareViews, so it stays null on the
     * stored-token path, where no layout is inflated.
     */
    private View view;
    /**
     * Assigned by every send-code tap, even one that then fails the length check, and read later
     * by the login tap.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The App singleton is created first because the token check on the next line and every
        // API call below go through App.getInstance().
        App.createInstance(getApplicationContext());

        // A stored token skips the form entirely. No layout is set and no settings are fetched
        // here, so MainActivity starts with whatever the App user already holds.
        if (!StringHelper.isEmpty(App.getInstance().getAppUser().getAccessToken())) {
            startMainActivity();
            // The return keeps the layout from being inflated for an activity that
            // startMainActivity has already finished.
            return;
        }

        setContentView(R.layout.activity_login);
        setTitle(getResources().getString(R.string.title_login));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prepareViews();
    }

    private void prepareViews() {
        view = findViewById(R.id.content_login);
        editTextPhoneNumber = findViewById(R.id.edit_text_login_phone);
        editTextCode = findViewById(R.id.edit_text_login_code);
        buttonLogin = findViewById(R.id.button_login);

        findViewById(R.id.button_login_send_code).setOnClickListener(onButtonSendCodeClick);
        buttonLogin.setOnClickListener(onButtonLoginClick);
    }

    private View.OnClickListener onButtonSendCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The raw text of the masked field is prefixed with "+7". For example, 10 raw digits
            // produce a 12-character number.
            phoneNumber = "+" + "7" + editTextPhoneNumber.getRawText();
            if (phoneNumber.length() < PHONE_LENGTH) {
                showSnackbar("Введите номер телефона корректно!", view);
                return;
            }
            App.getInstance().api.getBaseAuthApi().sendSMS(phoneNumber, new AuthApiListener() {
                @Override
                public void onSmsSent() {
                    super.onSmsSent();
                    // The code step is enabled only here, once the server reports the SMS as sent.
                    editTextCode.setEnabled(true);
                    buttonLogin.setEnabled(true);
                    showSnackbar("Код отправлен на " + phoneNumber, view);
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    showSnackbar(error, view);
                }
            });
        }
    };

    private View.OnClickListener onButtonLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = editTextCode.getText().toString();
            if (code.length() < CODE_MIN_LENGTH) {
                showSnackbar("Введите код!", view);
                return;
            }
            // The progress bar stays up through both the login and the settings load. Each failure
            // path hides it, while the success path leaves it up until MainActivity replaces this
            // screen.
            showProgressBar();
            App.getInstance().api.getBaseAuthApi().login(phoneNumber, code, new AuthApiListener() {
                @Override
                public void onSuccess(String accessToken, User user, boolean isRegistered) {
                    super.onSuccess(accessToken, user, isRegistered);
                    // The token is saved before the follow-up calls, because PrivateApi attaches
                    // the stored token as "accessToken" to each request it sends.
                    App.getInstance().getAppUser().setAccessToken(accessToken);
                    // Nothing here waits on a result of sendPushToken; only the settings load
                    // decides whether MainActivity opens.
                    sendPushToken();
                    loadSettings();
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    hideProgressBar();
                    showSnackbar(error, view);
                }
            });
        }
    };

    /**
     * Stores the loaded settings on the App user before opening MainActivity, so screens started
     * from there can read getSettings(). On failure the user stays on this screen with the token
     * already saved.
     */
    private void loadSettings() {
        App.getInstance().api.getSettingsApi().getSettings(new SettingsApiListener() {
            @Override
            public void onSettingsLoaded(Settings settings) {
                super.onSettingsLoaded(settings);
                App.getInstance().getAppUser().setSettings(settings);
                startMainActivity();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                hideProgressBar();
                showSnackbar(error, view);
            }
        });
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // getExtras() is null for a plain launch, and putExtras is skipped in that case.
        if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        // finish() removes the login screen from the back stack, so pressing back in MainActivity
        // does not return here.
        finish();
    }
}
