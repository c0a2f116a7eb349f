/*
 * Runs the app's main screen: a navigation drawer whose list of items either swaps a fragment into
 * the main content area or, for the last item, starts the logout flow. onCreate builds the views
 * and the fragment instances first, then the menu, then reacts to notification extras, so every
 * menu item already points at a fragment and the adapter exists when a notification selects an
 * entry. The newNews flag is shared by the EventBus subscriber, the click listener and updateMenu,
 * and decides whether the News entry is drawn with a badge. The drawer header shows the profile,
 * fetched again each time the drawer opens, and a WebSocket connection lives from onCreate to
 * onDestroy.
 */
package brivirel.ru.brivirel_2_android.Activity.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Activity.BaseActivity.BaseActivity;
import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseNewsFragment.BaseNewsFragment;
import brivirel.ru.brivirel_2_android.Activity.FaqAndMessageInfo.FaqAndMessagesInfoActivity;
import brivirel.ru.brivirel_2_android.Activity.Login.LoginActivity;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.ChooseAddress.ChooseAddressFragment;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Faq.FaqGroupListFragment;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Feedback.FeedbackFragment;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.History.HistoryListFragment;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Organization.OrganizationListFragment;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Profile.ProfileFragment;
import brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Tariff.TariffFragment;
import brivirel.ru.brivirel_2_android.Activity.RequestInfo.RequestInfoActivity;
import brivirel.ru.brivirel_2_android.Event.NewsAndRequestAvailableEvent;
import brivirel.ru.brivirel_2_android.Helper.ImageHelper.ImageHelper;
import brivirel.ru.brivirel_2_android.Helper.MainMenu.MainMenuAdapter;
import brivirel.ru.brivirel_2_android.Helper.MainMenu.MainMenuItem;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.PushApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.News.News;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;
import brivirel.ru.brivirel_2_android.Model.WebSocket.WebSocketHandler;
import brivirel.ru.brivirel_2_android.R;

public class MainActivity extends BaseActivity  {
    /**
     * These are positions in the list built by updateMenu and must follow its order: 0 new
     * request, 1 history, 3 news, 7 profile (2 tariffs, 4 service centres, 5 reference info, 6
     * support, 8 exit).
     */
    private static final int MENU_ITEM_NEW_REQUEST = 0;
    private static final int MENU_ITEM_HISTORY = 1;
    private static final int MENU_ITEM_NEWS = 3;
    private static final int MENU_ITEM_PROFILE = 7;

    /**
     * Each fragment is created once in prepareFragments and the same instance is reused every time
     * updateMenu rebuilds the menu.
     */
    private ProfileFragment profileFragment;
    private ChooseAddressFragment chooseAddressFragment;
    private BaseNewsFragment newsListFragment;
    private HistoryListFragment historyListFragment;
    private TariffFragment tariffFragment;
    private OrganizationListFragment organizationListFragment;
    private FeedbackFragment feedbackFragment;
    private FaqGroupListFragment faqGroupListFragment;

    private MainMenuAdapter mainMenuAdapter;
    private ListView listViewMenu;
    private DrawerLayout drawer;

    /**
     * True during the three seconds after the first exit attempt; finish() reads it to decide
     * between warning and really finishing.
     */
    private boolean exitState;

    /**
     * The main_content container, used as the Snackbar anchor for profile errors and the exit
     * warning.
     */
    private View view;
    private WebSocketHandler webSocket;
    /**
     * Whether the News item should carry the unread badge; set by onNewsAvailableEvent and cleared
     * when News is tapped.
     */
    private boolean newNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs only whether a token is stored, never the token itself.
        Log.d("accessToken", App.getInstance().getAppUser().getAccessToken().isEmpty() ? "absent" : "present");
        setContentView(R.layout.activity_main);
        // Must run before initMenuList: it creates the fragments the menu items hold and the
        // drawer that selectMenuItemByMenuItem closes.
        prepareViews();
        newNews = false;
        // Starts on the new-request item, so its fragment is loaded into main_content right away.
        initMenuList(MENU_ITEM_NEW_REQUEST, newNews);
        loadProfile();
        // Runs after the menu exists because selectMenu reads from mainMenuAdapter.
        processingNotificationData();

        connectToWebSocket();
        FirebaseMessaging.getInstance().subscribeToTopic("all-users-topic");
        FirebaseMessaging.getInstance().subscribeToTopic("all-clients-topic");
    }

    /**
     * Reads the launching intent's extras, so it only does something when the activity was opened
     * with data, for example from a notification.
     */
    private void processingNotificationData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            Request request = null;
            // openHistory rebuilds the menu with History selected instead of the default
            // new-request item.
            if(bundle.getBoolean("openHistory")){
                initMenuList(MENU_ITEM_HISTORY, newNews);
            }
            News news = bundle.getParcelable("news");
            try {
                // The request arrives as a JSON string; if parsing throws, the stack trace is
                // printed and request stays null, so that branch is skipped.
                request = (Request) JsonParser.parseEntityFromJson(new JSONObject(bundle.getString("request")), Request.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(news!=null) {
                // A news item without a time is ignored; otherwise News is selected and its title
                // and description open as a question/answer screen.
                if (news.getTime() != null) {
                    selectMenu(MENU_ITEM_NEWS);
                    Intent intent = new Intent(MainActivity.this, FaqAndMessagesInfoActivity.class);
                    intent.putExtra("question", news.getTitle());
                    intent.putExtra("answer", news.getDescription());
                    startActivity(intent);

                }
            }
            if(request!=null) {
                selectMenu(MENU_ITEM_HISTORY);
                Intent intent = new Intent(MainActivity.this, RequestInfoActivity.class);
                // The parsed request is handed over through the shared App instance, not as an
                // intent extra.
                App.getInstance().request = request;
                startActivity(intent);
            }

        }
    }

    /**
     * Selects a menu entry without rebuilding the list: loads its fragment, closes the drawer and
     * marks the row checked and selected in the adapter.
     */
    private void selectMenu(int position){
        MainMenuItem menuItem = mainMenuAdapter.getItem(position);
        selectMenuItemByMenuItem(menuItem);
        listViewMenu.setItemChecked(position, true);
        mainMenuAdapter.setSelectedItem(position);
    }

    /**
     * Asynchronous profile fetch, called from onCreate and again every time the drawer opens, so
     * the header stays current; a failure shows the error text in a Snackbar.
     */
    public void loadProfile(){
        App.getInstance().api.getProfileApi().getProfile(new ProfileApiListener() {
        @Override
        public void onProfileLoaded(User user) {
            super.onProfileLoaded(user);
            updateProfile(user);

        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            Snackbar.make(view, error, Snackbar.LENGTH_SHORT).show();
        }
    });
    }

    /**
     * Work is posted to the UI thread so the header can be updated no matter which thread the
     * listener calls back on.
     */
    private void updateProfile(User user) {
        runOnUiThread(() -> {
            NavigationView navigationView = findViewById(R.id.nav_view);


            // The profile fields live in the navigation view's first header view.
            View mainPage = navigationView.getHeaderView(0);

            LinearLayout mainPageLinearLayout = mainPage.findViewById(R.id.content_nav_bar);
            // Tapping the header area opens the Profile entry through onNavigationViewClick.
            mainPageLinearLayout.setOnClickListener(onNavigationViewClick);

            ImageView userPhoto = mainPage.findViewById(R.id.image_view_nav_user_photo);
            TextView userName = mainPage.findViewById(R.id.text_view_nav_user_name);
            TextView userSurname = mainPage.findViewById(R.id.text_view_nav_user_surname);
            userName.setText(user.getFirstName());
            userSurname.setText(user.getLastName());

            String urlAvatar = user.getImage();
            // Avatar choice: the user's own image if it is non-empty, else the account client's
            // level image, else null is passed to setCircleImage.
            if (urlAvatar != null && urlAvatar.length() > 0) {
                setCircleImage(userPhoto, urlAvatar);

            } else {
                if (user.getAccountClient() != null) {
                    setCircleImage(userPhoto, user.getAccountClient().getLevel().getImageUrl());
                } else {
                    setCircleImage(userPhoto, null);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The connection created in onCreate is started again each time the activity comes back
        // from being stopped.
        webSocket.startConnection();
        Log.d("webSocket", "onRestart");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In the shown code this is the only place the connection is stopped.
        webSocket.stopConnection();
        Log.d("webSocket", "onDestroy");
    }

    private void connectToWebSocket(){
        webSocket = new WebSocketHandler();
        webSocket.startConnection();
        Log.d("webSocket", "onStart");
    }

    private void loadFragments(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace without addToBackStack, so switching menu items never adds back stack entries
        // and Back does not return to the previous item.
        ft.replace(R.id.main_content, fragment);
        ft.commit();

    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the default handling calls finish(), which
        // applies the double-press guard below.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The first press only warns; a second press within 3 seconds really finishes
        if (!exitState) {
            // Every call to finish(), not only from Back, goes through this guard, so a single
            // call only shows the warning.
            exitState = true;
            Snackbar.make(view, "Для выхода нажмите кнопку еще раз", Snackbar.LENGTH_SHORT).show();
            // The Handler posts to the current thread's looper and resets the flag after 3000 ms,
            // ending the window for the second press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitState = false;
                }
            }, 3000);
        } else {
            super.finish();
        }
    }

    private void runActionMenu(int action) {
        // Only ACTION_EXIT is handled; any other action value does nothing.
        switch (action) {
            // ACTION_EXIT comes from the logout item; the dialog does not block, so the menu returns
            // to position 0 before the user answers.
            case MainMenuItem.ACTION_EXIT:
                showLogoutDialog();
                // Passes false rather than the newNews field, so the rebuilt menu shows no badge
                // while the field keeps its value.
                initMenuList(MENU_ITEM_NEW_REQUEST, false);
                break;

        }
    }

    protected AdapterView.OnItemClickListener createMenuListener() {
        // The lambda's view parameter shadows the view field, so setSelected and the fallback
        // Snackbar below act on the tapped row, not on main_content.
        return (parent, view, position, id) -> {
            // Tapping News while the badge is shown clears the flag and rebuilds the menu; clicks
            // arrive on the UI thread, so runOnUiThread runs this at once and mainMenuAdapter
            // below is already the rebuilt adapter.
            if(position==MENU_ITEM_NEWS&&newNews){
                newNews = false;
                runOnUiThread(() -> updateMenu(position, newNews));
            }
            MainMenuItem menuItem = mainMenuAdapter.getItem(position);
            // The adapter's highlight follows the list view's checked position.
            mainMenuAdapter.setSelectedItem(listViewMenu.getCheckedItemPosition());
            mainMenuAdapter.notifyDataSetChanged();
            // Items with a fragment load it; items without one run their action; an item with
            // neither only shows a Snackbar.
            if (menuItem.getFragment() != null) {
                selectMenuItemByMenuItem(menuItem);
                view.setSelected(true);
            } else {
                if (menuItem.getAction() != null) {
                    Integer action = menuItem.getAction();
                    runActionMenu(action);
                } else {
                    Snackbar.make(view, "что то пошло не так как хотелось бы разработчику", Snackbar.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Every path that shows a menu fragment ends here, which also closes the drawer.
     */
    private void selectMenuItemByMenuItem(MainMenuItem menuItem){
        loadFragments(menuItem.getFragment());
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Public entry point that switches to the new-request item; unlike selectMenu it does not call
     * setSelectedItem on the adapter.
     */
    public void goToCreateRequest(){
        MainMenuItem menuItem = mainMenuAdapter.getItem(MENU_ITEM_NEW_REQUEST);
        selectMenuItemByMenuItem(menuItem);
        listViewMenu.setItemChecked(MENU_ITEM_NEW_REQUEST, true);
    }

    private void initMenuList(int menuPosition, boolean newNews) {
        // The list view is looked up again on every call before the menu is rebuilt.
        listViewMenu = findViewById(R.id.list_view_nav_menu);
        updateMenu( menuPosition, newNews);


    }

    /**
     * Builds a fresh item list and adapter on each call, then loads the fragment at menuPosition,
     * so a call made only to change the badge also reloads the current fragment.
     */
    private void updateMenu(int menuPosition, boolean newNews) {
        List<MainMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MainMenuItem("Вызов специалиста", R.drawable.ic_request_selector, chooseAddressFragment));
        menuItems.add(new MainMenuItem("История обращений", R.drawable.ic_history_selector, historyListFragment));
        menuItems.add(new MainMenuItem("Тарифы", R.drawable.ic_tariff_selector, tariffFragment));
        // With unread news the News icon is a bitmap made by overlaying the badge drawable onto
        // the normal icon; otherwise the plain drawable resource is used.
        if(newNews){
            // News icon with a badge overlay to signal unread news
            Drawable notificationDrawable = ContextCompat.getDrawable(this, R.drawable.ic_news_selector);
            Drawable badge = ContextCompat.getDrawable(this, R.drawable.badge);
            Bitmap overlayedBitmap = ImageHelper.getOverlayedImage(getResources(), notificationDrawable, badge);
            menuItems.add(new MainMenuItem("Новости", overlayedBitmap, newsListFragment));
        }else {
            menuItems.add(new MainMenuItem("Новости", R.drawable.ic_news_selector, newsListFragment));
        }
        menuItems.add(new MainMenuItem("Сервис-центры", R.drawable.ic_organization_selector, organizationListFragment));
        menuItems.add(new MainMenuItem("Справочная информация", R.drawable.ic_faq_selector, faqGroupListFragment));
        menuItems.add(new MainMenuItem("Служба поддержки", R.drawable.ic_feedback_selector, feedbackFragment));
        menuItems.add(new MainMenuItem("Профиль", R.drawable.ic_my_profile_selector, profileFragment));
        // The last item has no fragment, only ACTION_EXIT, which runActionMenu turns into the logout
        // dialog.
        menuItems.add(new MainMenuItem("Выход", R.drawable.ic_logout_selector, MainMenuItem.ACTION_EXIT));

        mainMenuAdapter = new MainMenuAdapter(this, menuItems, false);
        listViewMenu.setAdapter(mainMenuAdapter);
        // The new adapter needs the click listener attached again, since the listener is set
        // together with each adapter.
        listViewMenu.setOnItemClickListener(createMenuListener());
        selectMenuItemByMenuItem(mainMenuAdapter.getItem(menuPosition));
        listViewMenu.setItemChecked(menuPosition, true);
        mainMenuAdapter.setSelectedItem(menuPosition);
    }



    /**
     * Keeps main_content as the Snackbar anchor, installs the toolbar as the action bar, creates
     * the fragments, and sets up the drawer with the list of back stack names that lock it.
     */
    private void prepareViews() {
        view = findViewById(R.id.main_content);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prepareFragments();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        ArrayList<String> list = new ArrayList<String>();
        // A back stack entry named blockedFragment at the top locks the drawer closed while it is
        // showing.
        list.add("blockedFragment");

        setupDrawer(imm, toolbar, list);
        }

    /**
     * Ties the drawer to the toolbar and the fragment back stack: the drawer toggle, drawer
     * locking and the toolbar's navigation button all depend on the back stack state.
     */
    private void setupDrawer(InputMethodManager imm, Toolbar toolbar, ArrayList<String> listBlock){
        drawer = findViewById(R.id.drawer_layout);
        final View container = findViewById(R.id.main_content);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // The keyboard is hidden as soon as the drawer starts sliding, so it never sits
                // over the open menu.
                imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                loadProfile();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The toggle draws the drawer icon on the toolbar; syncState matches it to the drawer's
        // current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

        };
        toggle.syncState();

        // Lock the drawer for blocked fragments and show the up arrow while the back stack is not empty
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Only the topmost entry is checked; the drawer is unlocked again once a blocked entry
            // leaves the top, whether the toolbar arrow or the system back button popped it.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0 && listBlock.contains(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName())) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            // The up arrow is shown while the back stack has entries; when it is empty, syncState
            // brings the drawer icon back.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toggle.syncState();
            }
        });
        // This replaces the navigation click handling the toggle installed, so with an empty back
        // stack the else branch is what opens the drawer.
        toolbar.setNavigationOnClickListener(view -> {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                // The drawer is unlocked straight away; the back stack listener sets the lock
                // again from the new top entry once the pop is done.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Creates one instance of each menu fragment; runs inside prepareViews before any menu is
     * built.
     */
    private void prepareFragments() {
        chooseAddressFragment = new ChooseAddressFragment();
        newsListFragment = new BaseNewsFragment();
        faqGroupListFragment = new FaqGroupListFragment();
        organizationListFragment = new OrganizationListFragment();
        feedbackFragment = new FeedbackFragment();
        tariffFragment = new TariffFragment();
        historyListFragment = new HistoryListFragment();
        profileFragment = new ProfileFragment();
    }

    private final View.OnClickListener onNavigationViewClick = (headerView) -> {
        // Position 7 is the Profile entry in updateMenu's order.
        selectMenu(MENU_ITEM_PROFILE);

    };

    /**
     * Asks for confirmation; on accept it shows the progress bar, asks the server to remove all
     * push tokens, and goes to login on success and on both failure callbacks alike.
     */
    private void showLogoutDialog() {
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
        dialog.setTitle("Выйти");
        dialog.setMessage("При выходе из учетной записи c устройства будут удалены все связанные данные. Продолжить?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Принять", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                App.getInstance().api.getPushApi().removeAllTokens(new PushApiListener() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        startLoginActivity();
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        startLoginActivity();
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        startLoginActivity();
                    }
                });
            }
        });
        // Declining only dismisses the dialog; the menu was already reset to the new-request item
        // by runActionMenu.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Отклонить", (dialogInterface, i) -> dialog.dismiss());
        dialog.show();
    }

    @Subscribe
    public void onNewsAvailableEvent(NewsAndRequestAvailableEvent event){
        newNews = event.isNewNews;
        int position = listViewMenu.getCheckedItemPosition();
        runOnUiThread(() -> updateMenu(position, newNews));
    }
    /**
     * Hides the progress bar, logs the app user out, and starts the login screen with flags that
     * clear the task, which removes this activity.
     */
    private void startLoginActivity(){
        hideProgressBar();
        App.getInstance().appUser.logOut();
        Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
