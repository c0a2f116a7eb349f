/*
 * Base listener for raw API responses. The JSONObject success overload, the JSONArray success
 * overload and the boolean failure callback all do nothing by default, so a caller overrides only
 * the ones its call can produce. The success handlers may throw any Exception, so parsing errors
 * reach the code that invokes them.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import org.json.JSONArray;
import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class ApiListener extends BaseListener {
    public void onSuccess(JSONObject response) throws Exception {};
    public void onSuccess(JSONArray data) throws Exception {};
    public void onFailure(boolean isMessage) {};
}
