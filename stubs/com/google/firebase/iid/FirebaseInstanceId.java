/*
 * Stand-in for Firebase Cloud Messaging (a push service that can't be had here; not the real SDK).
 * No push arrives by itself: a test builds a RemoteMessage from a data map and hands it to the service.
 */
package com.google.firebase.iid;

import java.util.UUID;

/** This install's push token: made once per process. */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() { }

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public String getToken() { return token; }
}
