/*
 * Covers the main activity's drawer, back handling, logout paths and notification extras, signed
 * in with both location permissions granted. Tests check the header name and surname, that the
 * access token is absent from the log, and the nine menu titles. Other tests check the news badge
 * a push message sets and that opening news clears it, and that exit needs two back presses within
 * three seconds. Logout must clear the token and push topics and open the login screen with the
 * task cleared, including when the server rejects the token or the screen leaves first. Extras
 * from notifications may open the history list or a dated news item.
 */
package brivirel.ru.brivirel_2_android.Activity.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseNewsFragment.BaseNewsFragment;
import brivirel.ru.brivirel_2_android.Activity.FaqAndMessageInfo.FaqAndMessagesInfoActivity;
import brivirel.ru.brivirel_2_android.Activity.Login.LoginActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.History.HistoryListFragment;
import brivirel.ru.brivirel_2_android.AppTestBase;
import brivirel.ru.brivirel_2_android.Event.EventLogOut;
import brivirel.ru.brivirel_2_android.Helper.MainMenu.MainMenuAdapter;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Firebase.MyFirebaseMessagingService;
import brivirel.ru.brivirel_2_android.Model.News.News;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;
import brivirel.ru.brivirel_2_android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Both location permissions are granted before launch, so the activity starts without a
     * permission request.
     */
    private MainActivity openMain(Intent intent) {
        signIn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return launch(MainActivity.class, intent);
    }

    private static MainMenuAdapter menu(MainActivity main) {
        return (MainMenuAdapter) ((ListView) main.findViewById(R.id.list_view_nav_menu)).getAdapter();
    }

    private static String header(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer header is the navigation view's first header view, filled from the loaded
        // profile.
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    @Test
    public void drawerShowsTheProfileAndMenuAndBadgesNewsAfterAPush() {
        MainActivity main = openMain(new Intent());
        waitFor(() -> header(main, R.id.text_view_nav_user_name).equals("Иван"));
        assertEquals("Петров", header(main, R.id.text_view_nav_user_surname));
        String token = App.getInstance().getAppUser().getAccessToken();
        // Every captured log message is scanned for the current token string.
        assertTrue("the token stays out of the log", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu(main).getCount(); i++) titles.add(menu(main).getItem(i).getTitle());
        // Menu positions follow this order: openMenu indexes in these tests, such as 3 for news
        // and 8 for exit, refer to it.
        assertEquals(Arrays.asList("Вызов специалиста", "История обращений", "Тарифы", "Новости", "Сервис-центры",
                "Справочная информация", "Служба поддержки", "Профиль", "Выход"), titles);
        assertNull(menu(main).getItem(3).getBitmap());

        // A push whose systemMessage data is "news" must set the badge on the news item without
        // changing the checked position, which stays 0.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .deliver(new RemoteMessage("Новости недели", Collections.singletonMap("systemMessage", "news")));
        assertNotNull("news item carries the badge", menu(main).getItem(3).getBitmap());
        assertEquals(0, ((ListView) main.findViewById(R.id.list_view_nav_menu)).getCheckedItemPosition());

        openMenu(main, 3);
        assertNull("opening news clears the badge", menu(main).getItem(3).getBitmap());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof BaseNewsFragment);
    }

    @Test
    public void backClosesTheDrawerFirstAndExitNeedsASecondPressWithinThreeSeconds() {
        MainActivity main = openMain(new Intent());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation puts the drawer in its open state at once, so the back press
        // sees it.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertFalse("back with the drawer open only closes it", main.isFinishing());
        // With the drawer closed, the platform's back ends in finish() (Robolectric's shadow of
        // Activity.onBackPressed skips that override, so the test calls it as the platform does).
        main.finish();
        // After the first finish() the activity stays open and only shows the exit warning
        // snackbar.
        idleFor(100);
        assertFalse(main.isFinishing());
        assertEquals("Для выхода нажмите кнопку еще раз", snackbar(main));
        // This brings the second press past three seconds after the first, so it counts as a new
        // first press.
        idleFor(2700); // 3.2 s after the first press (snackbar() idles 400 ms)
        main.finish();
        assertFalse("the warning expires after 3 s", main.isFinishing());
        // This press comes within three seconds of the previous one, so the activity finishes.
        main.finish();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutFromTheMenuRemovesPushTokensAndOpensTheLoginScreen() {
        MainActivity main = openMain(new Intent());
        // Signing in subscribes the client to the common topic, which logout must remove.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("all-clients-topic"));
        openMenu(main, 8);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Выйти", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog, without starting any activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());

        openMenu(main, 8);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent login = shadowOf(main).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK leaves the login screen as the only one in the task. The token becomes empty
        // and every push topic is dropped.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", App.getInstance().getAppUser().getAccessToken());
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
    }

    @Test
    public void logoutStillOpensTheLoginScreenWhenTheServerRejectsTheToken() {
        MainActivity main = openMain(new Intent());
        // Resetting the backend makes the server refuse the current token. Logout must still clear
        // the token locally and open the login screen.
        backend.reset();
        openMenu(main, 8);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("", App.getInstance().getAppUser().getAccessToken());
    }

    @Test
    public void aFragmentThatLeftBeforeItsLogoutAnswerStillOpensTheLoginScreen() {
        MainActivity main = openMain(new Intent());
        EventBus.getDefault().post(new EventLogOut()); // as BaseApi does on a refused token
        openMenu(main, 5); // the address screen leaves before the server answers
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The logout is posted before the screen switch, so the login screen must still open after
        // the fragment that heard it has left.
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertEquals("", App.getInstance().getAppUser().getAccessToken());
    }

    @Test
    public void anInvalidTokenAnswerSignsTheUserOut() {
        MainActivity main = openMain(new Intent());
        waitFor(() -> header(main, R.id.text_view_nav_user_name).equals("Иван"));
        // The profile has loaded with the old token before the backend is reset, so only the
        // drawer's reload meets the refusal.
        backend.reset();
        // Opening the drawer reloads the profile, which the server now refuses.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        waitFor(() -> App.getInstance().getAppUser().getAccessToken().isEmpty());
        waitFor(() -> "Недействительный токен доступа".equals(snackbar(main)));
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        // the fragment on screen hears the logout too and opens the login screen
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        // With the token cleared, a fresh login activity must show its form and not forward to
        // another screen.
        LoginActivity login = launch(LoginActivity.class);
        assertNotNull("the login form is shown, not the main screen", login.findViewById(R.id.button_login));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void notificationExtrasOpenHistoryOrATimedNews() throws Exception {
        // "openHistory" selects the history list. The "request" extra is not valid JSON, and it
        // must not start any other screen.
        MainActivity main = openMain(new Intent().putExtra("openHistory", true).putExtra("request", "not json"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HistoryListFragment);
        assertNull(shadowOf(main).peekNextStartedActivity());

        News news = (News) JsonParser.parseEntityFromJson(
                new JSONObject("{\"time\":1725444000,\"title\":\"Акция\",\"description\":\"Скидка 10%\"}"), News.class);
        // A news extra with a time opens the info screen with the title as question and the
        // description as answer, and checks news in the menu.
        main = launch(MainActivity.class, new Intent().putExtra("news", news));
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(FaqAndMessagesInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("Акция", info.getStringExtra("question"));
        assertEquals("Скидка 10%", info.getStringExtra("answer"));
        assertEquals(3, ((ListView) main.findViewById(R.id.list_view_nav_menu)).getCheckedItemPosition());

        News untimed = (News) JsonParser.parseEntityFromJson(new JSONObject("{\"title\":\"Без даты\"}"), News.class);
        // Parsed from JSON with only a title, this item has no time, and launching with it must
        // start nothing.
        main = launch(MainActivity.class, new Intent().putExtra("news", untimed));
        assertNull("news without a time opens nothing", shadowOf(main).peekNextStartedActivity());
    }
}
