// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage):
// a data payload and an optional notification body.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    /** The data payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        /** The body text. */
        public String getBody() {
            return body;
        }
    }
}
