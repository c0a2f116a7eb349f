/*
 * Drives the feedback screen, reached as drawer entry 6, through a signed-in session under
 * Robolectric. It first checks that the form replaces the placeholder view. It then checks that
 * the email button starts a chooser wrapping a send intent with the support address and subject.
 * Last, it checks that the rate button opens a market link while a market-scheme viewer is
 * installed, and the https store page once that viewer is removed. The helper registers fake
 * viewers in the shadow package manager, so intent resolution has something to match while
 * activity checking is on.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Feedback;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackFragmentTest extends AppTestBase {

    @Test
    public void writesToSupportByEmailAndOpensTheStoreToRate() throws Exception {
        signIn();
        MainActivity main = launch(MainActivity.class);
        openMenu(main, 6);
        // The form view may be absent or still hidden while the screen loads, so both conditions
        // are polled rather than asserted at once.
        waitFor(() -> main.findViewById(R.id.feedback_form) != null
                && main.findViewById(R.id.feedback_form).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.text_view_cap).getVisibility());

        click(main, R.id.button_write_email);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT parcelable, so the address
        // and subject are read from that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@service-host.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Brivirel 2 - Проблема", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // with the store app installed it opens; without it, the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The market component is kept so it can be removed later. The https viewer stays
        // installed throughout, so the fallback link still resolves once checkActivities makes an
        // unresolvable start fail.
        ComponentName store = handler("market");
        handler("https");
        click(main, R.id.button_rate_on_market);
        assertEquals("market://details?id=ru.brivirel_srv.client", shadowOf(main).getNextStartedActivity().getDataString());

        // With only the https viewer left, the market link no longer resolves, and the second
        // click must take the web-page branch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(store);
        click(main, R.id.button_rate_on_market);
        assertEquals("https://play.google.com/store/apps/details?id=ru.brivirel_srv.client",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Installs an activity that views the scheme's links. */
    private static ComponentName handler(String scheme) throws Exception {
        // Each scheme gets its own fake package, "app.<scheme>", so removing one component leaves
        // the other's filter in place.
        ComponentName component = new ComponentName("app." + scheme, "View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is required because an implicit startActivity only matches filters that
        // declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered before its filter is attached, since the filter is keyed by
        // that component.
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }
}
