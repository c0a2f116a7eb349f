/*
 * Receives Firebase token refresh callbacks and does nothing with the new token.
 */
package brivirel.ru.brivirel_2_android.Model.Firebase;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
    }
}
