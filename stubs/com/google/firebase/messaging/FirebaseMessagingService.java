/*
 * Stand-in for Firebase Cloud Messaging (a push service that can't be had here; not the real SDK).
 * No push arrives by itself: a test builds a RemoteMessage from a data map and hands it to the service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) { }

    public void onNewToken(String token) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
