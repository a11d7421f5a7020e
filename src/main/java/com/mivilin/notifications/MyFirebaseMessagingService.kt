/*
 * Turns incoming push messages into in-app actions: for a data payload, it plays the default
 * notification sound and then, based on the "notification_type" field, opens a call or chat
 * screen, sends an in-package broadcast, or posts a system notification. onMessageReceived
 * converts the data map into a JSONObject and hands it to sendNotification, which reads every
 * field with getString, so a missing key throws JSONException and ends that message's handling.
 * Every posted notification uses channel "1" and notification id 0, so a newer one replaces the
 * older. A token refresh only logs and starts RegistrationIntentService.
 */
package com.mivilin.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prilaza.R
import com.prilaza.tokbox.NewOpenTok
import com.prilaza.ui.activity.SplashActivity
import com.prilaza.ui.activity.common_ui.MessageChatActivity
import com.prilaza.ui.activity.host.CallRevActivity
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.ui.activity.user.CallDeclinedActivity
import com.prilaza.ui.activity.user.CallDialActivity

import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Only the data payload is acted on; a notification payload is merely logged below.
        super.onMessageReceived(remoteMessage)

        Log.d("Message", "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {

            Log.d("MessageTT>>>", "Message data payload: " + remoteMessage.data)
            val data: Map<String, String> = remoteMessage.data
            // The map values are all strings, so every later getString reads them back unchanged;
            // keys the sender omits are simply absent.
            val obj = JSONObject(data)

            try {
                // A JSONException from any missing field lands here, so a message lacking, say,
                // "room_id" for a "call" only prints a stack trace, though the sound has already
                // played.
                sendNotification(obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d("MessageZZ>>>", "Message Notification : " + remoteMessage.notification)
            Log.d("MessageZZ>>>", "Message Notification Body: " + remoteMessage.notification?.body)

        }

    }


    /**
     * Works as a dispatch on "notification_type": an if/else-if chain over call, decline, answer,
     * user_call_cancel, call_completed, gift_received, gift_request and sender_message, then a
     * separate check for "notification". The type strings differ, so at most one branch runs, and
     * an unknown type does nothing beyond the sound.
     */
    private fun sendNotification(messageBody: JSONObject) {
        // Plays the default notification sound for every data message, before the type is checked,
        // so types that post nothing (answer, gift) still sound. Any failure here is
        // swallowed so dispatch still runs.
        var tune: Ringtone? = null
        val notificationUri: Uri

        try {
            notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            tune= RingtoneManager.getRingtone(applicationContext, notificationUri)
            tune.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // All three reads happen before dispatch, so every data message must carry
        // notification_type, message and title, or nothing is dispatched.
        val notificationType: String = messageBody.getString("notification_type")
      val message: String = messageBody.getString("message")
        val title: String = messageBody.getString("title")


        // This is the only branch that compares the raw type; the others call trim() first, so "
        // decline " matches but " call " does not.
        if(notificationType == "call"){

            val intent = Intent(applicationContext, CallRevActivity::class.java)
            intent.putExtra("ROOM", messageBody.getString("room_id"))
            intent.putExtra("caller_name", messageBody.getString("caller_name"))
            intent.putExtra("caller_age", messageBody.getString("caller_age"))
            intent.putExtra("session_id", messageBody.getString("session_id"))
            intent.putExtra("token_id", messageBody.getString("token_id"))
            intent.putExtra("caller_id", messageBody.getString("caller_id"))
            intent.putExtra("caller_country", messageBody.getString("caller_country"))
            intent.putExtra("caller_image", messageBody.getString("caller_image"))
            // NEW_TASK is required because the activity is started from the service's application
            // context, not from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            applicationContext.startActivity(intent)

            // A recent Android starts no activity for an app in the background; a full-screen
            // notification of the call does.
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating channel "1" again when it already exists does not fail, so each branch
                // can create it before posting.
                notificationManager.createNotificationChannel(NotificationChannel("1", "my Channel", NotificationManager.IMPORTANCE_HIGH))
            }
            // The same intent is reused as the full-screen PendingIntent; FLAG_UPDATE_CURRENT
            // replaces the extras of any earlier request-code-0 PendingIntent for CallRevActivity,
            // so it carries this call's room and token values.
            notificationManager.notify(0, NotificationCompat.Builder(this, "1").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(messageBody.getString("caller_name")).setContentText(message)
                .setCategory(NotificationCompat.CATEGORY_CALL).setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
                .setFullScreenIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT), true).build())

        }else if( notificationType.trim() == "decline"){

            // Carries no caller data from the message, only the fixed marker "call"="decline".
            val intent = Intent(applicationContext, CallDeclinedActivity::class.java)
            intent.putExtra("call", "decline")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        }
        else if( notificationType.trim() == "answer"){

            // The shared flag on CallDialActivity is set before the call screen is launched.
            CallDialActivity.isCallReplied = true

            // Session, token and room come from the answering side's message, and "id" is passed
            // on as "userID".
            val intent = Intent(applicationContext, NewOpenTok::class.java)
            intent.putExtra("ROOM", messageBody.getString("room_id"))
            intent.putExtra("session_id", messageBody.getString("session_id"))
            intent.putExtra("token_id", messageBody.getString("token_id"))
            intent.putExtra("caller_name", messageBody.getString("caller_name"))
            intent.putExtra("caller_age","no")
            intent.putExtra("userID",  messageBody.getString("id"))
            intent.putExtra("totalSeconds","2500000")
            intent.putExtra("caller_image",  messageBody.getString("caller_image"))

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            applicationContext.startActivity(intent)
        }else if(notificationType.trim() == "user_call_cancel") {

            // setPackage limits delivery of this broadcast to receivers inside this app, which are
            // expected to close their open screen on this action.
            val closeIntent = Intent("android.intent.CLOSE_ACTIVITY")
            closeIntent.setPackage(packageName)

            closeIntent.putExtra("ee", "ee")

            sendBroadcast(closeIntent)

            val intent = Intent(applicationContext, UserProfileActivity::class.java)

            // Tapping the notification opens the profile of the user whose "id" came in the
            // message.
            intent.putExtra("user_id", messageBody.getString("id"))

            val pendingIntent =

                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)


            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


            // The builder is made without a channel, so setChannelId("1") below is what routes it
            // on Android O and later; the title is the app name, not the message's title.
            val notificationBuilder = NotificationCompat.Builder(this)

                .setColor(resources.getColor(R.color.colorAccent))

                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(resources.getString(R.string.app_name))

                .setContentText(message)
                .setAutoCancel(true)

                .setSound(defaultSoundUri)

                .setContentIntent(pendingIntent)
                .setChannelId("1")


            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    val notificationChannel =
                        NotificationChannel("1", "my Channel", NotificationManager.IMPORTANCE_HIGH)

                    notificationManager.createNotificationChannel(notificationChannel)
                } else {

                    TODO("VERSION.SDK_INT < O")
                }
            }

            // Id 0 is shared with every other notification posted here, so this replaces whatever
            // this app was showing.
            notificationManager.notify(0, notificationBuilder.build())

        }

        else if( notificationType.trim() == "call_completed"){

            // A separate action from the cancel case lets receivers tell a finished call from a
            // cancelled one; as above, only this app's receivers get it.
            val intent = Intent("android.intent.CLOSE_ACTIVITY_CALL_COMPLETED")
            intent.setPackage(packageName)

            intent.putExtra("ee", "ee")

            sendBroadcast(intent)

            val pendingIntent =

                PendingIntent.getActivity(this, 0, Intent(this, SplashActivity::class.java), PendingIntent.FLAG_ONE_SHOT)


            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


            val notificationBuilder = NotificationCompat.Builder(this)

                .setColor(resources.getColor(R.color.colorAccent))

                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(resources.getString(R.string.app_name))

                .setContentText(message)
                .setAutoCancel(true)

                .setSound(defaultSoundUri)

                .setContentIntent(pendingIntent)
                .setChannelId("1")


            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    val notificationChannel =
                        NotificationChannel("1", "my Channel", NotificationManager.IMPORTANCE_HIGH)

                    notificationManager.createNotificationChannel(notificationChannel)
                } else {

                    TODO("VERSION.SDK_INT < O")
                }
            }

            notificationManager.notify(0, notificationBuilder.build())

        }
        else if( notificationType.trim() == "gift_received"){

            // Gift events post no notification; they go out only as an in-package broadcast that a
            // receiver in the app must be registered to catch.
            val intent = Intent("android.intent.Message")

            intent.putExtra("message", messageBody.getString("message"))
            intent.putExtra("coin", messageBody.getString("coin"))
            intent.putExtra("gift_image", messageBody.getString("gift_image"))
            intent.setPackage(packageName)

            sendBroadcast(intent)

        }
       else if( notificationType.trim() == "gift_request"){

            // Uses the same action as gift_received but sends only "message", so a receiver can
            // tell the two apart by whether "coin" and "gift_image" are present.
            val intent = Intent("android.intent.Message")

            intent.putExtra("message", messageBody.getString("message"))
            intent.setPackage(packageName)

            sendBroadcast(intent)



        }
        else if(notificationType.trim() == "sender_message") {

            // The broadcast goes out whether or not a notification follows, so an open chat screen
            // can fetch the message by its id.
            val broadcastIntent = Intent("android.intent.Incoming_Message")

            broadcastIntent.putExtra("message_id", messageBody.getString("message_id"))
            broadcastIntent.setPackage(packageName)

            sendBroadcast(broadcastIntent)


            // Read before the liveness check, so a message without "sendername" throws even when
            // no notification would be shown.
            val senderName: String = messageBody.getString("sendername")

            // The notification is posted only while the chat screen is not alive; for example,
            // with the chat open, only the broadcast above is sent.
            if (!MessageChatActivity.isMessageChatActivityAlive()) {

                val intent = Intent(applicationContext, MessageChatActivity::class.java)
                intent.putExtra("userID", messageBody.getString("id"))
                intent.putExtra("session_id", messageBody.getString("session_id"))
                intent.putExtra("token_id", messageBody.getString("token_id"))
                intent.putExtra("name", senderName)
                // The sender is marked "Online" unconditionally, since the message holds no status
                // field.
                intent.putExtra("onlineStatusForChat", "Online")
                intent.putExtra("image", messageBody.getString("senderpic"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK


                val pendingIntent =

                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)


                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


                val notificationBuilder = NotificationCompat.Builder(this)

                    .setColor(resources.getColor(R.color.colorAccent))

                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setContentTitle(senderName)

                    .setContentText(message)

                    .setAutoCancel(true)

                    .setSound(defaultSoundUri)

                    .setContentIntent(pendingIntent)
                    .setChannelId("1")


                val notificationId = 0


                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        val notificationChannel =
                            NotificationChannel("1", "my Channel", NotificationManager.IMPORTANCE_HIGH)

                        notificationManager.createNotificationChannel(notificationChannel)
                    } else {

                        TODO("VERSION.SDK_INT < O")
                    }
                }

                notificationManager.notify(notificationId, notificationBuilder.build())


            }
        }


        // Checked after the else-if chain; since no earlier branch matches "notification", this
        // runs alone.
        if( notificationType.trim() == "notification"){

            val intent = Intent(this, SplashActivity::class.java)

            // SINGLE_TOP reuses a SplashActivity already on top of its task instead of stacking a
            // new one.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            val pendingIntent =

                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)


            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


            val notificationBuilder = NotificationCompat.Builder(this)

                .setColor(resources.getColor(R.color.colorAccent))

                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(resources.getString(R.string.app_name))

                .setContentText(message)

                .setAutoCancel(true)

                .setSound(defaultSoundUri)

                .setContentIntent(pendingIntent)
                .setChannelId("1")


            val notificationId = 0


            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    val notificationChannel =
                        NotificationChannel("1", "my Channel", NotificationManager.IMPORTANCE_HIGH)
                    notificationManager.createNotificationChannel(notificationChannel)
                } else {

                    TODO("VERSION.SDK_INT < O")
                }
            }

            notificationManager.notify(notificationId, notificationBuilder.build())
        }


    }

    companion object {

        /**
         * Held in the companion object, so one copy exists per process and starts as "wait".
         */
        var callStatus = "wait"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("NEW_TOKEN", token)
        // The new token goes only to the log; RegistrationIntentService is started without it in
        // the intent.
        startService(Intent(this, RegistrationIntentService::class.java))
    }

}
