// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received message and its notification part, which a data-only message lacks.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(String title, String body) {
        notification = new Notification(title, body);
    }

    /** A data-only message: getNotification() returns null. */
    public RemoteMessage() {
        notification = null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
