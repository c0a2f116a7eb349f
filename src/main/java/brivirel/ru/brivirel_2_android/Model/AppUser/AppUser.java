/*
 * Keeps the signed-in user's state in SharedPreferences: the access token, the news, request and
 * review flags, the operator flag, and Settings serialized to JSON with Gson. The flags are read
 * once in the constructor and then served from fields, and each setter updates its field and
 * writes through with apply(). The token and settings are loaded from storage lazily. logOut wipes
 * the stored keys.
 */
package brivirel.ru.brivirel_2_android.Model.AppUser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.sip.SipAudioCall;
import android.net.sip.SipProfile;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import brivirel.ru.brivirel_2_android.Model.Settings.Settings;

public class AppUser {

    /**
     * Preference keys. SETTINGS is also used as a file name in the constructor, and
     * IS_OPERATOR_WORKER serves as both a file name and a key.
     */
    private static final String IS_NEW_NEWS = "is_new_news";
    private static final String IS_OPERATOR_WORKER = "isOperatorWorker";
    private static final String IS_NEW_REQUESTS = "is_new_requests";
    private static final String IS_NEW_REVIEWS = "is_new_reviews";
    private static final String SAVED_USER_ACCESS_TOKEN = "user_access_token";
    private static final String SETTINGS = "settings";
    private String accessToken;
    private boolean isNewNews;
    private boolean isNewRequest = false;
    private boolean isNewReviews;
    private boolean isOperatorWorker;
    private SharedPreferences sharedPreferences;
    private SipAudioCall incomingCall;
    private SipProfile mSipProfile;
    private Settings settings;

    public AppUser(Context context) {
        // Each getSharedPreferences assignment replaces the previous one, so the field keeps only
        // the file named by IS_OPERATOR_WORKER. Every key in this class, including the token and
        // settings, is read from and written to that single file. The four flags then default to
        // false when their keys are absent.
        sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences("news", Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences("requests", Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences("reviews", Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences(IS_OPERATOR_WORKER, Context.MODE_PRIVATE);
        isNewNews = sharedPreferences.getBoolean(IS_NEW_NEWS, false);
        isNewRequest = sharedPreferences.getBoolean(IS_NEW_REQUESTS, false);
        isNewReviews = sharedPreferences.getBoolean(IS_NEW_REVIEWS, false);
        isOperatorWorker = sharedPreferences.getBoolean(IS_OPERATOR_WORKER, false);
    }

    /**
     * The token is loaded on first use and then cached, and a missing key yields the empty-string
     * default. After logOut nulls the field and clears the file, the next call reloads and gets
     * that default again.
     */
    public String getAccessToken() {
        if (accessToken == null) {
            accessToken = sharedPreferences.getString(SAVED_USER_ACCESS_TOKEN, "");
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SAVED_USER_ACCESS_TOKEN, this.accessToken);
        editor.apply();
    }

    public boolean getNewNews() {
        return this.isNewNews;
    }
    /**
     * Each flag setter updates the field first and then writes the same value under its key with
     * apply(), so getters reflect the change before the disk write finishes.
     */
    public void setNewNews(boolean isNewNews) {
        this.isNewNews = isNewNews;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_NEW_NEWS, this.isNewNews);
        editor.apply();
    }

    public boolean getNewRequest() {
        return this.isNewRequest;
    }
    public boolean getNewReviews() {
        return this.isNewReviews;
    }
    /**
     * The stored JSON is parsed on every call, and the result is never assigned to the settings
     * field.
     */
    private Settings getSettingsFromStore() {
        Gson gson = new Gson();
        return gson.fromJson(sharedPreferences.getString(SETTINGS, ""), Settings.class);
    }
    public void setNewRequests(boolean isNewRequest) {
        this.isNewRequest = isNewRequest;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_NEW_REQUESTS, this.isNewRequest);
        editor.apply();
    }
    public void setNewReviews(boolean isNewReviews) {
        this.isNewReviews = isNewReviews;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_NEW_REVIEWS, this.isNewReviews);
        editor.apply();
    }
    public boolean isOperatorWorker() {
        return this.isOperatorWorker;
    }
    public void setOperatorWorker(boolean isOperatorWorker) {
        this.isOperatorWorker = isOperatorWorker;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_OPERATOR_WORKER, this.isOperatorWorker);
        editor.apply();
    }

    public Settings getSettings() {
        if (this.settings == null) return getSettingsFromStore();
        return this.settings;
    }
    /**
     * Settings are accepted only when the object and its client support email, technician, device,
     * failure-reason and time parts are all non-null. Otherwise the method calls logOut and
     * returns without storing anything. For example, settings whose getTimeSettings() is null
     * trigger logOut and leave the current field value as it was.
     */
    public void setSettings(Settings settings) {
        if (settings == null || settings.getClientSupportEmail() == null ||
                settings.getTechnicianSettings() == null ||
                settings.getDeviceSettings() == null ||
                settings.getFailureReasons() == null || settings.getTimeSettings() == null) {
            logOut();
            return;
        }
        this.settings = settings;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String serializedSettings = gson.toJson(settings);
        editor.putString(SETTINGS, serializedSettings);
        editor.apply();
    }
    /**
     * Nulls the cached token, unsubscribes from the two Firebase topics and clears every key in
     * the preferences file. The boolean fields and the settings field are not reset here, so this
     * object keeps reporting their old values.
     */
    public void logOut() {
        this.accessToken = null;
        FirebaseMessaging.getInstance().unsubscribeFromTopic("all-users-topic");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("all-clients-topic");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
