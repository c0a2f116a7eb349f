package brivirel.ru.brivirel_2_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.SettingsApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceBrand;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceType;
import brivirel.ru.brivirel_2_android.Model.Request.AddressInfo;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Schedule.Schedule;
import brivirel.ru.brivirel_2_android.Model.Settings.Settings;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.Model.WebSocket.WebSocketHandler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the back-end stand-in, started in this JVM on port 80 of
 * localhost (surefire sets server.domain).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "+79990000001";
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static final List<WebSocketHandler> sockets = new ArrayList<>();
    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start();
        backend.reset();
        App.createInstance(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Android starts the manifest's providers with the process, Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** Closes what the test opened, so EventBus registrations and WebSockets don't outlive it. */
    @After
    public void closeScreens() {
        try {
            sockets.forEach(WebSocketHandler::stopConnection);
            launched.forEach(ActivityController::close);
        } finally {
            sockets.clear();
            launched.clear();
        }
    }

    /** Signs the seeded user in and loads the settings, as LoginActivity does. */
    protected void signIn() {
        App.getInstance().getAppUser().setAccessToken(backend.issueAccessToken(PHONE));
        App.getInstance().api.getSettingsApi().getSettings(new SettingsApiListener() {
            @Override
            public void onSettingsLoaded(Settings settings) {
                App.getInstance().getAppUser().setSettings(settings);
            }
        });
        waitFor(() -> App.getInstance().getAppUser().getSettings() != null);
    }

    /** Runs the main looper until the condition holds: the app's HTTP answers arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper's tasks that are due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with the clock moved on by millis. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, null);
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Taps the item of the main screen's drawer menu. */
    protected static void openMenu(Activity main, int position) {
        ListView menu = main.findViewById(R.id.list_view_nav_menu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    /** Taps the item of the main screen's drawer menu and runs the fragment change at once, before any server answer is handled. */
    protected static void openMenuNow(FragmentActivity main, int position) {
        ListView menu = main.findViewById(R.id.list_view_nav_menu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** Class name of the next activity the screen started (taken off the list). */
    protected static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Text of the snackbar on screen after 400 ms (time to show or hide it), null when none. */
    protected static String snackbar(Activity activity) {
        idleFor(400);
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The push channel MainActivity keeps open while the app runs. */
    protected static WebSocketHandler connect() {
        WebSocketHandler socket = new WebSocketHandler();
        sockets.add(socket);
        socket.startConnection();
        waitFor(socket::isConnected);
        return socket;
    }

    /** Calls RequestApi and waits for the Request it loads. */
    protected static Request call(Consumer<RequestApiListener> api) {
        AtomicReference<Request> loaded = new AtomicReference<>();
        api.accept(new RequestApiListener() {
            @Override
            public void onRequestLoaded(Request request) {
                loaded.set(request);
            }
        });
        waitFor(() -> loaded.get() != null);
        return loaded.get();
    }

    /** Creates a request in Moscow (device type and brand 1, schedule 1) through RequestApi as UIPickerActivity does; keeps it in App. */
    protected static Request createRequest() {
        Request draft = new Request();
        AddressInfo address = new AddressInfo();
        address.setAddressString("Москва, Тверская улица, 1");
        address.setLatitude(55.7558);
        address.setLongitude(37.6173);
        draft.setAddressInfo(address);
        draft.setDeviceType(new DeviceType());
        draft.getDeviceType().setTypeId(1);
        draft.setDeviceBrand(new DeviceBrand());
        draft.getDeviceBrand().setBrandId(1);
        draft.setSchedule(new Schedule(1));
        return App.getInstance().request = call(l -> App.getInstance().api.getRequestApi().createRequest(draft, l));
    }

    /** Signs in; a request created, finished by the technician at the cost, reloaded into App as RequestInfoActivity does. */
    protected int completedRequest(double cost) {
        signIn();
        int id = createRequest().getRequestId();
        backend.assignTechnician(id);
        backend.setStatus(id, 7, cost, null);
        App.getInstance().request = call(l -> App.getInstance().api.getRequestApi().infoRequest(id, l));
        return id;
    }

    /** The signed-in user's profile as the server gives it. */
    protected static User profile() {
        AtomicReference<User> user = new AtomicReference<>();
        App.getInstance().api.getProfileApi().getProfile(new ProfileApiListener() {
            @Override
            public void onProfileLoaded(User profile) {
                user.set(profile);
            }
        });
        waitFor(() -> user.get() != null);
        return user.get();
    }
}
