// Stand-in for Firebase's FirebaseMessagingService: a Service the host hands push messages to
// through deliver(RemoteMessage).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Host hook: delivers a push message to this service, as the push service would. */
    public final void deliver(RemoteMessage remoteMessage) {
        onMessageReceived(remoteMessage);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
