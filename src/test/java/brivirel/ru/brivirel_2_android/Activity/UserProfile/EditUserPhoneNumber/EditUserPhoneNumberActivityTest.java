/*
 * Checks changing the user's phone number. A code is requested for the new number, the send button
 * stays locked for 30 seconds of main-looper time, and the code read from the test back end then
 * confirms the change, which the profile loaded from the server must show. The failure test covers
 * a too-short number, a too-short code and a wrong code, each ending in a snackbar. snackbars()
 * walks the whole view tree, so it sees every snackbar text present at once.
 */
package brivirel.ru.brivirel_2_android.Activity.UserProfile.EditUserPhoneNumber;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Profile.ProfileFragment;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditUserPhoneNumberActivityTest extends AppTestBase {

    /**
     * The typed "9990000002" in international form, the key under which the back end keeps the
     * issued code.
     */
    private static final String NEW_PHONE = "+79990000002";

    @Test
    public void sendsACodeLocksResendFor30SecondsAndChangesThePhone() {
        signIn();
        EditUserPhoneNumberActivity screen = launch(EditUserPhoneNumberActivity.class);
        ((EditText) screen.findViewById(R.id.user_new_phone_number_edit_text)).setText("9990000002");
        click(screen, R.id.button_user_send_code);
        Button send = screen.findViewById(R.id.button_user_send_code);
        // The lock comes with the server's answer, after the stand-in has issued the code.
        waitFor(() -> backend.lastCode(NEW_PHONE) != null && !send.isEnabled());
        assertEquals("Выслать еще один код можно через 30 с.", send.getText().toString());
        // idleFor moves the looper clock on: at 29 s the button is still locked, and at 30 s the
        // countdown has ended and the original label is back.
        idleFor(29000);
        assertFalse(send.isEnabled());
        idleFor(1000);
        assertTrue(send.isEnabled());
        assertEquals("Отправить код", send.getText().toString());

        // IS_UPDATED is a static flag, so it is reset here and only this confirmation can set it.
        ProfileFragment.IS_UPDATED = false;
        ((EditText) screen.findViewById(R.id.edit_text_user_code)).setText(backend.lastCode(NEW_PHONE));
        click(screen, R.id.button_confirm_code);
        waitFor(() -> ProfileFragment.IS_UPDATED);
        waitFor(() -> snackbars(screen).contains("Номер телефона успешно сменен!"));
        assertEquals(NEW_PHONE, profile().getPhone());
    }

    @Test
    public void rejectsAShortNumberAShortCodeAndAWrongCode() {
        signIn();
        EditUserPhoneNumberActivity screen = launch(EditUserPhoneNumberActivity.class);
        EditText phone = screen.findViewById(R.id.user_new_phone_number_edit_text);
        // Seven digits are too short, so no code is sent and both the code field and the confirm
        // button stay disabled.
        phone.setText("9990000");
        click(screen, R.id.button_user_send_code);
        waitFor(() -> snackbars(screen).contains("Введите номер телефона корректно!"));
        assertFalse(screen.findViewById(R.id.button_confirm_code).isEnabled());
        assertFalse(screen.findViewById(R.id.edit_text_user_code).isEnabled());

        phone.setText("9990000002");
        click(screen, R.id.button_user_send_code);
        waitFor(() -> backend.lastCode(NEW_PHONE) != null);
        EditText code = screen.findViewById(R.id.edit_text_user_code);
        // A three-digit code is refused on the screen with a snackbar.
        code.setText("123");
        click(screen, R.id.button_confirm_code);
        waitFor(() -> snackbars(screen).contains("Введите код!"));

        ProfileFragment.IS_UPDATED = false;
        // Picks a four-digit code that surely differs from the issued one: "1111" when the issued
        // code is "0000", otherwise "0000".
        code.setText(backend.lastCode(NEW_PHONE).equals("0000") ? "1111" : "0000");
        click(screen, R.id.button_confirm_code);
        waitFor(() -> snackbars(screen).contains("Неверный код из СМС"));
        // The wrong code leaves the flag unset and the server still holds PHONE.
        assertFalse(ProfileFragment.IS_UPDATED);
        assertEquals(PHONE, profile().getPhone());
    }

    /** Texts of the snackbars on the screen. */
    private static List<String> snackbars(Activity activity) {
        // The base class's snackbar() finds only the first matching view; this collects every
        // snackbar text, so a message under a newer snackbar is still seen.
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Depth-first walk: a view with the snackbar text id is recorded, and a group's children
        // are visited in order.
        if (view.getId() == android.support.design.R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
