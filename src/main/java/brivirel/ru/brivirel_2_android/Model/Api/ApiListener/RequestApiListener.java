/*
 * Callback for request calls with three independent hooks: a loaded Request, a technician position
 * as a Maps LatLng, and a yes-or-no answer on whether a request may be created. Each hook does
 * nothing by default.
 */
package brivirel.ru.brivirel_2_android.Model.Api.ApiListener;

import com.google.android.gms.maps.model.LatLng;

import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Utils.BaseListener;

public class RequestApiListener extends BaseListener {
    public void onRequestLoaded(Request request) {};
    public void onTechnicianLocationLoaded(LatLng position) {};
    public void canCreateRequest(boolean canCreate) {};
}
