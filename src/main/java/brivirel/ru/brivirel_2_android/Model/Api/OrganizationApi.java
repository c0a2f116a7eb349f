/*
 * Loads the client's organizations and toggles an organization's block state, reporting through an
 * OrganizationApiListener. Each method builds an action path under the client point and
 * organization controller and passes it to the inherited sendRequest. Each call gets an anonymous
 * ApiListener that calls super first and then forwards to the caller's listener. The list call
 * parses a JSON array into Organization objects. The block call only signals completion.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.OrganizationApiListener;
import brivirel.ru.brivirel_2_android.Model.Organization.Organization;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class OrganizationApi extends PrivateApi {
    private static final String API_ACTION_GET_ORG_LIST = "list";
    private static final String API_ACTION_BLOCK_ORG = "toggle-block";

    /**
     * This is a GET request. Success arrives either as a parsed list or as a bare onSuccess, and
     * the listener should be ready for both.
     */
    public void getOrganizationList(final OrganizationApiListener organizationApiListener){
        // No parameters of its own; PrivateApi adds the access token.
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_ORGANIZATION + API_ACTION_GET_ORG_LIST, null, new ApiListener() {
            @Override
            public void onSuccess(JSONArray response) throws Exception {
                super.onSuccess(response);
                // Each array element becomes one Organization, and the list is cast to ArrayList
                // for onOrganizationListLoaded.
                ArrayList<Organization> organizationList = (ArrayList<Organization>) JsonParser.parseEntitiesFromJson(response, Organization.class);
                organizationApiListener.onOrganizationListLoaded(organizationList);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                organizationApiListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                organizationApiListener.onFailure(msg);
            }
        });
    }

    /**
     * The action is "toggle-block", so this sends only the id and no target state. Whether the
     * organization ends up blocked or unblocked depends on its current state on the server.
     */
    public void blockOrganization(int organizationId, final OrganizationApiListener organizationApiListener){
        RequestParams params = new RequestParams();
        params.put("organizationId", organizationId);
        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_ORGANIZATION + API_ACTION_BLOCK_ORG, params, new ApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Only the bare success callback is overridden, so no reply body is parsed here.
                // The listener just learns that the toggle went through.
                organizationApiListener.onOrganizationBlocked();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                organizationApiListener.onFailure(msg);
            }
        });
    }
}
