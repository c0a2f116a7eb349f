/*
 * Reads and edits the signed-in client's profile through a ProfileApiListener. getProfile parses a
 * JSON object into a User. updateProfile and changePhone post form fields and report only success
 * or failure. All three send to the client profile controller through the inherited sendRequest.
 * Each one wraps the caller's listener in an anonymous ApiListener that calls super before
 * forwarding.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ApiListener;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.ProfileApiListener;
import brivirel.ru.brivirel_2_android.Model.User.User;
import brivirel.ru.brivirel_2_android.Model.Utils.JsonParser;

public class ProfileApi extends PrivateApi {
    /**
     * Unlike the private action names in the sibling API classes, these are public, so other code
     * can refer to them.
     */
    public static final String API_ACTION_GET_PROFILE = "get-profile";
    public static final String API_ACTION_UPDATE_PROFILE = "update";
    public static final String API_ACTION_CHANGE_PHONE = "change-phone";

    public void getProfile(final ProfileApiListener profileApiListener){
        sendRequest(BaseApi.REQUEST_TYPE_GET, API_POINT_CLIENT + API_CONTROLLER_PROFILE + API_ACTION_GET_PROFILE, null, new ApiListener() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                // The single response object becomes one User, which is handed to onProfileLoaded.
                User user = (User) JsonParser.parseEntityFromJson(response, User.class);
                profileApiListener.onProfileLoaded(user);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                profileApiListener.onFailure(msg);
            }
        });
    }

    /**
     * The first and last names are always sent. Birth date, email and image are added only when
     * present, so leaving them empty keeps those fields out of the request.
     */
    public void updateProfile(User user, File imageFile, final ProfileApiListener profileApiListener){
        RequestParams params = new RequestParams();
        params.put("firstName", user.getFirstName());
        params.put("lastName", user.getLastName());
        if(user.getBirthDate() != null){
            // The birth date is sent as whole seconds. Integer division drops the milliseconds, so
            // for example 90061500 ms becomes 90061.
            params.put("birthDate", user.getBirthDate().getTime() / 1000);
        }
        // An email that is null or "" is left out of the request rather than sent as an empty
        // value.
        if(user.getEmail() != null && !user.getEmail().isEmpty()) {
            params.put("email", user.getEmail());
        }
        if(imageFile != null) {
            // RequestParams opens the file for a multipart upload. If the file can't be found, the
            // exception is only printed, and the update still goes out without an image.
            try {
                params.put("image", imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_PROFILE + API_ACTION_UPDATE_PROFILE, params, new ApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                profileApiListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                profileApiListener.onFailure(msg);
            }
        });
    }

    /**
     * The phone and code travel together in one POST. A failure message is forwarded to the
     * listener unchanged.
     */
    public void changePhone(String phone, String code, final ProfileApiListener profileApiListener){
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);

        sendRequest(BaseApi.REQUEST_TYPE_POST, API_POINT_CLIENT + API_CONTROLLER_PROFILE + API_ACTION_CHANGE_PHONE, params, new ApiListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                profileApiListener.onSuccess();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                profileApiListener.onFailure(msg);
            }
        });
    }
}
