package com.prilaza

import android.content.Intent
import android.os.Looper
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import com.mivilin.notifications.MyFirebaseMessagingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.IdentityHashMap

private val delivered: MutableSet<BackendServer.Push> = Collections.newSetFromMap(IdentityHashMap())

/**
 * Hands the pushes the backend stand-in has sent to [account] since the last delivery (waiting for one)
 * to the app's push service, as the push service would; the screens they started.
 */
fun deliverPushes(account: Account): List<Intent> {
    val pushes = await { BackendServer.start().pushes().filter { it.toUserId == account.id && delivered.add(it) }.ifEmpty { null } }
    for (push in pushes) {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push.data))
    }
    shadowOf(Looper.getMainLooper()).idle()
    val application = shadowOf(RuntimeEnvironment.getApplication())
    return generateSequence { application.nextStartedActivity }.toList()
}
