/*
 * Stand-in for Firebase Cloud Messaging (a push service that can't be had here; not the real SDK).
 * No push arrives by itself: a test builds a RemoteMessage from a data map and hands it to the service.
 */
package com.google.firebase.messaging;

import java.util.Map;

/** A data-only push: it has no notification part. */
public final class RemoteMessage {
    public static final class Notification {
        private final String body;

        private Notification(String body) { this.body = body; }

        public String getBody() { return body; }
    }

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) { this.data = data; }

    /** The sender: this stand-in's one sender id. */
    public String getFrom() { return "stand-in-sender"; }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return null; }
}
