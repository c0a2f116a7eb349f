/*
 * Fetches the app settings from the common settings controller and delivers them as one Settings
 * object to a SettingsApiListener. Failures are forwarded as their message.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.SettingsApiListener;
import brivirel.ru.brivirel_2_android.Model.Settings.Settings;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class SettingsApi extends PrivateApi {
    private static final String API_ACTION_GET = "get";

    public void getSettings(final SettingsApiListener settingsApiListener){
        // Sends a GET with no parameters of its own.
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_COMMON + API_CONTROLLER_SETTINGS + API_ACTION_GET, null, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                // The whole response object is mapped onto a single Settings by JsonParser.
                Settings settings = (Settings)JsonParser.parseEntityFromJson(response, Settings.class);
                settingsApiListener.onSettingsLoaded(settings);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                settingsApiListener.onFailure(msg);
            }
        });
    }
}
