/*
 * Covers the profile screen, drawer entry 7. It checks the user fields and level shown, and that
 * the level row opens a level list in which only the user's level card has zero elevation. It also
 * checks that the store-review button opens the market link and hides the offer, with the bonus
 * raising the points on the next visit. Separate cases check that the edit action does nothing
 * before the profile has loaded, and how formatPhoneNumber splits a number. openProfile waits
 * until the profile content is visible, since it is filled from the server.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Profile;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import brivirel.ru.brivirel_2_android.Activity.LevelList.LevelsListActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTestBase {

    @Test
    public void showsTheProfileOpensTheLevelsAndTakesTheStoreReviewBonusOnce() {
        signIn();
        MainActivity main = launch(MainActivity.class);
        openProfile(main);
        assertEquals("Иван Петров", text(main, R.id.text_view_user_name));
        assertEquals("+7(999)000-00-01", text(main, R.id.text_view_user_phone_number));
        // The expected date uses the same pattern in the JVM's default time zone, so the check
        // holds wherever the test runs.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date(631152000000L)), text(main, R.id.text_view_birth_date));
        assertEquals("ivan.petrov@example.com", text(main, R.id.text_view_email));
        assertEquals("Серебряный", text(main, R.id.text_view_level_name));
        assertEquals("250 баллов", text(main, R.id.text_view_accumulated_amount));
        assertEquals("5% кешбэка", text(main, R.id.text_view_level_description));

        click(main, R.id.layout_account_client);
        Intent intent = shadowOf(main).getNextStartedActivity();
        LevelsListActivity levels = launch(LevelsListActivity.class, intent);
        RecyclerView list = levels.findViewById(R.id.recycler_view_levels);
        // A RecyclerView creates no children until measured and laid out. The 480 by 4000 frame is
        // tall enough for all four cards to bind.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(4, list.getChildCount());
        // A null entry means the level's comment view is not visible. Only the two levels after
        // the user's carry a remaining-amount text.
        String[] comments = {null, null, "До уровня осталось накопить 18000 руб.", "До уровня осталось накопить 48000 руб."};
        for (int i = 0; i < 4; i++) {
            TextView comment = list.getChildAt(i).findViewById(R.id.text_view_level_comment);
            assertEquals(comments[i], comment.getVisibility() == View.VISIBLE ? comment.getText().toString() : null);
            // the user's level lies flat, the others are raised
            assertEquals(i == 1, ((CardView) list.getChildAt(i)).getCardElevation() == 0);
        }

        // After the store link starts, the offer button and the points text are hidden once the
        // server has answered.
        click(main, R.id.button_navigate_to_google_play);
        assertEquals("market://details?id=ru.brivirel_srv.client", shadowOf(main).getNextStartedActivity().getDataString());
        waitFor(() -> main.findViewById(R.id.button_navigate_to_google_play).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.text_view_points).getVisibility());
        // shown again, the profile has the bonus and no offer
        openMenu(main, 6);
        waitFor(() -> main.findViewById(R.id.content_user_profile) == null);
        openProfile(main);
        assertEquals("350 баллов", text(main, R.id.text_view_accumulated_amount));
        assertEquals(View.GONE, main.findViewById(R.id.button_navigate_to_google_play).getVisibility());
    }

    @Test
    public void editBeforeTheProfileHasLoadedOpensNothing() {
        signIn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(MainActivity.class);
        openMenuNow(main, 7); // the profile is asked for
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // A RoboMenuItem with default values stands in for the edit action. Because the profile
        // has not arrived, no activity may be started.
        profile.onOptionsItemSelected(new RoboMenuItem()); // before the answer arrives
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void formatsTheLastTenDigitsAndKeepsThePrefix() {
        // formatPhoneNumber is called on a bare fragment, with no activity attached.
        ProfileFragment fragment = new ProfileFragment();
        // The last ten digits become (XXX)XXX-XX-XX and anything before them is kept as the
        // prefix. For example, "+3804412345678" splits into "+380" and "4412345678", giving
        // "+380(441)234-56-78".
        assertEquals("+7(916)123-45-67", fragment.formatPhoneNumber("+79161234567"));
        assertEquals("(916)123-45-67", fragment.formatPhoneNumber("9161234567"));
        assertEquals("+380(441)234-56-78", fragment.formatPhoneNumber("+3804412345678"));
        // Nine digits are fewer than the ten the split needs, so indexing the string throws.
        assertThrows(StringIndexOutOfBoundsException.class, () -> fragment.formatPhoneNumber("123456789"));
    }

    private static void openProfile(MainActivity main) {
        openMenu(main, 7);
        waitFor(() -> main.findViewById(R.id.content_user_profile) != null
                && main.findViewById(R.id.content_user_profile).getVisibility() == View.VISIBLE);
    }
}
