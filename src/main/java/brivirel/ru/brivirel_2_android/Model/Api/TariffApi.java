/*
 * Lists the available tariffs and switches the client to a chosen one, reporting through a
 * TariffApiListener. Both calls go through the inherited sendRequest under the client tariff
 * controller, with an anonymous ApiListener that forwards results. The list is parsed from a JSON
 * array into Tariff objects. Switching the tariff ends in onTariffChanged.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.TariffApiListener;
import brivirel.ru.brivirel_2_android.Model.Tariff.Tariff;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class TariffApi extends PrivateApi {
    private static final String API_ACTION_GET_TARIFF_LIST = "list";
    private static final String API_ACTION_SET_TARIFF = "set";

    /**
     * The tariff list is requested as a GET, and a bare success is forwarded separately from the
     * parsed list.
     */
    public void getTariffList(final TariffApiListener tariffApiListener){
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_TARIFF + API_ACTION_GET_TARIFF_LIST, null, new ApiListener() {
            @Override
            public void onSuccess(JSONArray response) throws Exception {
                super.onSuccess(response);
                // Each array element becomes one Tariff, and the list is cast to ArrayList for
                // onTariffListLoaded.
                ArrayList<Tariff> tariffList = (ArrayList<Tariff>) JsonParser.parseEntitiesFromJson(response, Tariff.class);
                tariffApiListener.onTariffListLoaded(tariffList);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                tariffApiListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                tariffApiListener.onFailure(msg);
            }
        });
    }

    /**
     * Only the tariff's id is sent, so the rest of the Tariff object does not matter here.
     */
    public void setTariff(Tariff tariff, final TariffApiListener tariffApiListener){
        RequestParams params = new RequestParams();
        params.put("tariffId", tariff.getTariffId());
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_TARIFF + API_ACTION_SET_TARIFF, params, new ApiListener() {
            // A JSON-object reply is not read. It is treated the same as a bare success and leads
            // to onTariffChanged.
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess();
                tariffApiListener.onTariffChanged();
            }

            // With the override above, onTariffChanged is reached whether the success comes with
            // an object body or with none.
            @Override
            public void onSuccess() {
                super.onSuccess();
                tariffApiListener.onTariffChanged();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                tariffApiListener.onFailure(msg);
            }
        });
    }
}
