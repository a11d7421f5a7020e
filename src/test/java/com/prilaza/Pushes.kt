package com.prilaza

import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import com.mivilin.notifications.MyFirebaseMessagingService
import org.robolectric.Robolectric

/** Hands the last push the backend stand-in sent to [account] to the app, as the push service would. */
fun deliverLastPush(account: Account) {
    val push = BackendServer.start().pushes().last { it.toUserId == account.id }
    Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push.data))
}
