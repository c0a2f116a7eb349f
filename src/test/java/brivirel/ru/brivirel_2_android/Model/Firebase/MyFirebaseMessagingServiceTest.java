/*
 * Delivers push messages to MyFirebaseMessagingService under Robolectric and follows the resulting
 * notification into the app. A message with null text must show nothing. A message with text and a
 * request payload must show one notification, set and persist AppUser's new-request flag, and post
 * exactly one NewsAndRequestAvailableEvent. The tap is then replayed by hand: the saved intent
 * opens LoginActivity, which starts MainActivity, which starts RequestInfoActivity. By then
 * App.request holds the pushed id, and the menu's checked item is position 1.
 */
package brivirel.ru.brivirel_2_android.Model.Firebase;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivirel.ru.brivirel_2_android.Activity.Login.LoginActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.MainActivity;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Model.AppUser.AppUser;
import brivirel.ru.brivirel_2_android.Event.NewsAndRequestAvailableEvent;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    public static class Events {
        /**
         * Every event is kept so the test can check that exactly one was posted and read its two
         * flags.
         */
        final List<NewsAndRequestAvailableEvent> got = new ArrayList<>();

        @Subscribe
        public void on(NewsAndRequestAvailableEvent event) {
            got.add(event);
        }
    }

    @Test
    public void aPushShowsANotificationThatOpensTheRequestThroughLogin() {
        signIn();
        // Granted before the flow starts, so the MainActivity launched later in this test runs
        // with location permission.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            Map<String, String> data = new HashMap<>();
            // A JSON string with request id 1007 and status 5; the id is asserted later on
            // App.request.
            data.put("request", "{\"requestId\":1007,\"status\":5}");
            // An empty systemMessage is sent on purpose; the assertion below expects it not to set
            // the news flag.
            data.put("systemMessage", "");
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            // Null text with a "{}" request payload; the next line expects no notification from
            // it.
            service.deliver(new RemoteMessage(null, Collections.singletonMap("request", "{}")));
            assertEquals("a data-only message shows nothing", 0, shadowOf(nm).size());
            service.deliver(new RemoteMessage("Специалист выехал", data));

            assertEquals(1, shadowOf(nm).size());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("Специалист выехал", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertTrue(App.getInstance().getAppUser().getNewRequest());
            // A new AppUser built on the application context reads the flag back, so it must have
            // been stored, not just held in the App's instance.
            assertTrue("kept over a restart", new AppUser(RuntimeEnvironment.getApplication()).getNewRequest());
            assertFalse("an empty systemMessage is no news", App.getInstance().getAppUser().getNewNews());
            assertEquals(1, events.got.size());
            assertTrue(events.got.get(0).isNewRequest);
            assertFalse(events.got.get(0).isNewNews);

            // The PendingIntent's shadow exposes the intent it wraps, so the tap can be replayed
            // without a notification shade.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
            LoginActivity login = launch(LoginActivity.class, tap);
            // peekNextStartedActivity returns the intent the activity asked to start without
            // consuming it. Each hop of the chain is then launched from that intent.
            Intent toMain = shadowOf(login).peekNextStartedActivity();
            assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
            MainActivity main = launch(MainActivity.class, toMain);
            assertEquals(RequestInfoActivity.class.getName(),
                    shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
            assertEquals(1007, (int) App.getInstance().request.getRequestId());
            assertEquals("history is selected", 1,
                    ((ListView) main.findViewById(R.id.list_view_nav_menu)).getCheckedItemPosition());
        } finally {
            // Unregistering in finally keeps a failed run from leaving this subscriber on the
            // shared default bus.
            EventBus.getDefault().unregister(events);
        }
    }
}
