/*
 * Signs in with a phone number and an SMS code through LoginActivity. The code that the test back
 * end issued is read from it and typed in. The test then checks that the token and device settings
 * are held in memory and also stored, and that the main screen is started next.
 */
package brivirel.ru.brivirel_2_android.Activity;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import brivirel.ru.brivirel_2_android.Activity.Login.LoginActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.AppUser.AppUser;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void phoneAndSmsCodeSignInAndOpenTheMainScreen() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_text_login_phone)).setText("9990000001");
        click(login, R.id.button_login_send_code);
        // The ten typed digits become PHONE with +7 in front, so the issued code is looked up
        // under PHONE; the login button is enabled only after the server answers.
        waitFor(() -> backend.lastCode(PHONE) != null);
        waitFor(() -> login.findViewById(R.id.button_login).isEnabled());

        ((EditText) login.findViewById(R.id.edit_text_login_code)).setText(backend.lastCode(PHONE));
        click(login, R.id.button_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertFalse(App.getInstance().getAppUser().getAccessToken().isEmpty());
        assertNotNull(App.getInstance().getAppUser().getSettings().getDeviceSettings());
        // A new AppUser built from the activity reads the stored settings, which shows that they
        // outlive the in-memory user.
        assertNotNull("read back after a restart", new AppUser(login).getSettings().getDeviceSettings());
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
