/*
 * Callback that receives a loaded Settings object; the default ignores it, so callers override it.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import brivirel.ru.brivirel_2_android.Model.Settings.Settings;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class SettingsApiListener extends BaseListener {
    public void onSettingsLoaded(Settings settings) {};
}
