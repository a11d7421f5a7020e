/*
 * Tests messaging between a user and a host through the chat screen, pushes and notifications.
 * shownMessages reads the chat list row by row, waiting for each holder, and pairs each text with
 * whether the row uses the remote view type. In the main test the user starts a chat from the
 * host's profile and sends a message. The host's pushes are then handed to the push service, the
 * host opens the chat from the notification and answers, and the user's paused chat, once resumed,
 * gets the answer by push. logInAs switches the stored account between these steps.
 */
package com.prilaza.ui.activity.common_ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.prilaza.R
import com.prilaza.await
import com.prilaza.deliverPushes
import com.prilaza.launch
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.startedScreen
import com.prilaza.tokbox.tokbox_message.message.SignalMessageAdapter
import com.prilaza.ui.activity.user.HostProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The messages a chat screen shows, oldest first, each with whether the other party wrote it. */
fun shownMessages(chat: Activity): List<Pair<String, Boolean>> {
    val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
    // The adapter must already be set, and an empty adapter gives an empty list without any
    // waiting.
    return (0 until list.adapter!!.itemCount).map {
        val row = await { list.findViewHolderForAdapterPosition(it) }
        row.itemView.findViewById<TextView>(R.id.message_text).text.toString() to
            (row.itemViewType == SignalMessageAdapter.VIEW_TYPE_REMOTE)
    }
}

/** A user messages a host, the host gets the push, opens the chat from it and answers; each sees both messages. */
@RunWith(RobolectricTestRunner::class)
class MessageChatActivityTest {
    private fun send(chat: Activity, text: String) {
        chat.findViewById<EditText>(R.id.edtMessage).setText(text)
        chat.findViewById<View>(R.id.imgSendMessage).performClick()
    }

    @Test
    fun userAndHostExchangeMessages() {
        val host = newAccount("host", "Asha")
        val user = newAccount("user", "Ravi")
        logInAs(user)
        val app = RuntimeEnvironment.getApplication()
        val profile = Robolectric.buildActivity(HostProfileActivity::class.java,
            Intent(app, HostProfileActivity::class.java).putExtra("user_id", host.id)).setup().get()
        // The wait for the name confirms the profile has loaded before its message button is used.
        await { profile.findViewById<TextView>(R.id.tvName).text.toString().takeIf { it == "Asha" } }
        profile.findViewById<View>(R.id.tvStartMessage).performClick()
        // The chat is built from the intent that the profile's message button started, so it
        // carries whatever extras that button set.
        val userChat = Robolectric.buildActivity(MessageChatActivity::class.java, startedScreen(profile)).setup()
        assertEquals("Asha", userChat.get().findViewById<TextView>(R.id.tvName).text.toString())
        send(userChat.get(), "Hello Asha")
        await { shownMessages(userChat.get()).takeIf { it == listOf("Hello Asha" to false) } }
        // Pausing leaves the user's chat open in the background while the host acts.
        userChat.pause()

        logInAs(host)
        // deliverPushes waits for at least one new push to the host, so it fails if the message
        // never reached the backend.
        deliverPushes(host)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.last()
        assertEquals("Hello Asha", shadowOf(notification).contentText)
        // The notification's pending intent is launched as the system would launch it on a tap.
        val hostChat = launch(shadowOf(notification.contentIntent).savedIntent)
        assertEquals("Ravi", hostChat.findViewById<TextView>(R.id.tvName).text.toString())
        await { shownMessages(hostChat).takeIf { it == listOf("Hello Asha" to true) } }
        send(hostChat, "Hi Ravi")
        await { shownMessages(hostChat).takeIf { it == listOf("Hello Asha" to true, "Hi Ravi" to false) } }

        logInAs(user)
        // The chat is resumed before the push is delivered, so the answer arrives while the chat
        // is in front.
        userChat.resume()
        deliverPushes(user)
        await { shownMessages(userChat.get()).takeIf { it == listOf("Hello Asha" to false, "Hi Ravi" to true) } }
    }

    @Test
    fun theNotificationOfTwoSendersOpensTheLastOnesChat() {
        val host = newAccount("host", "Asha")
        val senders = listOf(newAccount("user", "Ravi"), newAccount("user", "Omar"))
        // Both messages go straight to the backend, from the second sender last.
        for (user in senders) post("send_message", "id" to user.id, "user_id" to host.id, "message" to "Hello Asha")
        logInAs(host)
        val app = RuntimeEnvironment.getApplication()
        // her chat screen is not open
        Robolectric.buildActivity(MessageChatActivity::class.java, Intent(app, MessageChatActivity::class.java).putExtra("userID", senders[0].id)).setup().pause()
        deliverPushes(host)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // The last notification carries the second sender's id in its userID extra, the last
        // sender whose message was sent.
        assertEquals(senders[1].id, shadowOf(notification.contentIntent).savedIntent.getStringExtra("userID"))
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        val host = newAccount("host", "Asha")
        logInAs(newAccount("user", "Ravi"))
        val chat = Robolectric.buildActivity(MessageChatActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MessageChatActivity::class.java).putExtra("userID", host.id)).setup().get()
        // A message made only of spaces counts as empty.
        send(chat, "  ")
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Pair<String, Boolean>>(), shownMessages(chat))
        // The host received no push, so the blank message never reached the backend.
        assertEquals(0, BackendServer.start().pushes().count { it.toUserId == host.id })
    }
}
