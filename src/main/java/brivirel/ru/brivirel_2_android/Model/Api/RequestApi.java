/*
 * Drives a client's service request through its life cycle: create it, read it, cancel it, apply a
 * cost, confirm it, set the payment type, confirm the transfer, rate it, and track the technician.
 * Every method builds a path under the client point and request controller and calls the inherited
 * sendRequest. Most calls parse the returned JSON object into a Request and pass it to
 * onRequestLoaded. canCreateRequest and getTechnicianLocation read single fields instead.
 * setRating also stores its result in the shared App instance.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.RequestApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Rating.Rating;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.StringHelper;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class RequestApi extends PrivateApi {
    /**
     * Each constant is the last path segment, appended after the client point and the request
     * controller.
     */
    private static final String API_ACTION_CREATE_REQUEST = "create";
    private static final String API_ACTION_INFO_REQUEST = "info";
    private static final String API_ACTION_CANCEL_REQUEST = "cancel";
    private static final String API_ACTION_APPLY = "apply";
    private static final String API_ACTION_CONFIRM_REQUEST = "confirm";
    private static final String API_ACTION_SET_RATING = "set-rating";
    private static final String API_ACTION_CONFIRM_TRANSFER = "confirm-transfer";
    private static final String API_ACTION_GET_CURRENT_REQUEST = "current";
    private static final String API_ACTION_CAN_CREATE_REQUEST = "can-create-request";
    private static final String API_ACTION_SET_PAYMENT_TYPE = "set-payment-type";
    private static final String API_ACTION_GET_TECHNICIAN_LOCATION = "technician-location";

    /**
     * requestToCreate must carry an address, a device type, a device brand and a schedule, because
     * each of them is dereferenced without a null check. The device model and the schedule date
     * are optional.
     */
    public void createRequest(Request requestToCreate, final RequestApiListener requestApiListener) {
        RequestParams params = new RequestParams();
        params.put("message", requestToCreate.getMessage());
        params.put("latitude", requestToCreate.getAddressInfo().getLatitude());
        params.put("longitude", requestToCreate.getAddressInfo().getLongitude());
        params.put("address", requestToCreate.getAddressInfo().getAddressString());
        params.put("deviceTypeId", requestToCreate.getDeviceType().getTypeId());
        params.put("deviceBrandId", requestToCreate.getDeviceBrand().getBrandId());
        String deviceModel = requestToCreate.getDeviceModel();
        // The model is left out whenever StringHelper.isEmpty reports it empty, so the server
        // never receives a blank model field.
        if(!StringHelper.isEmpty(deviceModel)){
            params.put("deviceModel", deviceModel);
        }
        params.put("scheduleId", requestToCreate.getSchedule().getScheduleId());
        if(requestToCreate.getScheduleDate() != null){
            // Converting the date through a Calendar keeps the same instant. The division then
            // turns milliseconds into whole seconds, for example 7200999 ms becomes 7200.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(requestToCreate.getScheduleDate());
            params.put("scheduleDate", calendar.getTimeInMillis() / 1000);
        }
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_CREATE_REQUEST, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                // The server returns the created request, so the caller gets it with its
                // server-side fields filled in, not the object it passed in.
                Request newRequest = (Request)JsonParser.parseEntityFromJson(response, Request.class);
                requestApiListener.onRequestLoaded(newRequest);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    /**
     * Sends a GET for the request with the given id. The reply is parsed the same way as in
     * createRequest.
     */
    public void infoRequest(int requestId, final RequestApiListener requestApiListener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_INFO_REQUEST, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                Request request = (Request)JsonParser.parseEntityFromJson(response, Request.class);
                requestApiListener.onRequestLoaded(request);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    /**
     * No id is sent, so the server decides which request is current. A bare onSuccess is forwarded
     * separately from a parsed Request, so listeners must handle both.
     */
    public void currentRequest(final RequestApiListener requestApiListener) {
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_GET_CURRENT_REQUEST, null, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                Request request = (Request)JsonParser.parseEntityFromJson(response, Request.class);
                requestApiListener.onRequestLoaded(request);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                requestApiListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    /**
     * Cancelling returns the updated request, so the listener sees its new state through
     * onRequestLoaded and not through a plain success.
     */
    public void cancelRequest(int requestId, final RequestApiListener requestApiListener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_CANCEL_REQUEST, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                Request request = (Request)JsonParser.parseEntityFromJson(response, Request.class);
                requestApiListener.onRequestLoaded(request);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    public void applyRequest(Request request, final RequestApiListener requestApiListener) {
        RequestParams params = new RequestParams();
        params.put("requestId", request.getRequestId());
        // The id and cost are both read from the given request, so the caller sets the cost on the
        // object before calling.
        params.put("cost", request.getCost());
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_APPLY, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                Request appliedRequest = (Request)JsonParser.parseEntityFromJson(response, Request.class);
                requestApiListener.onRequestLoaded(appliedRequest);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    /**
     * Confirming sends only the id. The updated request comes back through onRequestLoaded.
     */
    public void confirmRequest(int requestId, final RequestApiListener requestApiListener) {
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_CONFIRM_REQUEST, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                Request request = (Request)JsonParser.parseEntityFromJson(response, Request.class);
                requestApiListener.onRequestLoaded(request);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    /**
     * The request supplies its id and review text, and ratingList supplies one score for each
     * rating type.
     */
    public void setRating(final Request request, ArrayList<Rating> ratingList, final RequestApiListener requestApiListener){
        RequestParams params = new RequestParams();
        params.put("requestId", request.getRequestId());
        // The ratings are keyed by type id, both as strings. For example, type 1 = 5 and type 2 =
        // 4 become {"1":"5","2":"4"}. A repeated type id keeps the last value, and an empty list
        // sends {}.
        HashMap<String, String> ratingsHashMap = new HashMap<>();
        for(Rating rating: ratingList){
            ratingsHashMap.put(String.valueOf(rating.getRatingTypeId()), String.valueOf(rating.getValue()));
        }
        JSONObject jsonRatings = new JSONObject(ratingsHashMap);
        params.put("rating", jsonRatings);
        params.put("review", request.getReview());
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_SET_RATING, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                // Besides going to the listener, the parsed request replaces the request held by
                // the App singleton, so other code reading App.getInstance().request sees the
                // rated version.
                App.getInstance().request = (Request)JsonParser.parseEntityFromJson(response, Request.class);
                requestApiListener.onRequestLoaded(App.getInstance().request);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    public void confirmTransfer(int requestId, boolean isConfirmed, final RequestApiListener requestApiListener){
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        // The flag is sent as 1 or 0, not as true or false.
        if(isConfirmed) {
            params.put("isConfirmed", 1);
        }
        else{
            params.put("isConfirmed", 0);
        }
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_CONFIRM_TRANSFER, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                Request request = (Request)JsonParser.parseEntityFromJson(response, Request.class);
                requestApiListener.onRequestLoaded(request);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    /**
     * Sends the coordinates as a GET and answers with a single yes or no through canCreateRequest,
     * not a Request.
     */
    public void canCreateRequest(double latitude, double longitude, final RequestApiListener requestApiListener){
        RequestParams params = new RequestParams();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_CAN_CREATE_REQUEST, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                // getBoolean throws if canCreate is missing or not a boolean. In that case the
                // exception leaves this callback and canCreateRequest is never called.
                Boolean canCreate = response.getBoolean("canCreate");
                requestApiListener.canCreateRequest(canCreate);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    /**
     * All three values are sent as given. isBonusesUsed is an int flag, and success carries no
     * body, so the listener only gets onSuccess.
     */
    public void setPaymentType(Integer requestId, Number paymentType, int isBonusesUsed, final RequestApiListener requestApiListener){
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        params.put("paymentType", paymentType);
        params.put("isBonusesUsed", isBonusesUsed);
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_SET_PAYMENT_TYPE, params, new ApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                requestApiListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }

    /**
     * Asks for the technician's current position for the given request. Only latitude and
     * longitude are read from the reply.
     */
    public void getTechnicianLocation(int requestId, final RequestApiListener requestApiListener){
        RequestParams params = new RequestParams();
        params.put("requestId", requestId);
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_REQUEST + API_ACTION_GET_TECHNICIAN_LOCATION, params, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                // getDouble throws if either key is absent or not numeric. In that case
                // onTechnicianLocationLoaded is skipped.
                Double latitude = response.getDouble("latitude");
                Double longitude = response.getDouble("longitude");
                // The two values are wrapped in a Maps LatLng, so the listener can place them on a
                // map directly.
                LatLng technicianLatLng = new LatLng(latitude, longitude);
                requestApiListener.onTechnicianLocationLoaded(technicianLatLng);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                requestApiListener.onFailure(msg);
            }
        });
    }
}
