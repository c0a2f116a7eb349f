// Stand-in for Firebase's RemoteMessage: a push message with a notification body and a data map.
// The host builds one with the public constructor and delivers it with FirebaseMessagingService.deliver.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Notification notification;
    private final Map<String, String> data;

    /** A null body makes a data-only message (getNotification() returns null). */
    public RemoteMessage(String body, Map<String, String> data) {
        notification = body == null ? null : new Notification(body);
        this.data = data == null ? new HashMap<>() : new HashMap<>(data);
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
