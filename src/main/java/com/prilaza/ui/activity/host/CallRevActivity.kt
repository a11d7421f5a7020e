/*
 * Incoming video call screen: onCreate starts two pulse animations, copies caller data from the
 * intent extras into fields, cancels the call notification, loops a ringtone and wires the answer
 * and decline buttons. Answer, decline and back each post a reply to the call-status endpoint
 * through Volley. On a success response, the call status returned by the server opens NewOpenTok
 * with the caller data, or returns to HostDashboardActivity, and either way the task is cleared. A
 * close broadcast received while the screen is registered ends it without any request, and onStop
 * stops the ringtone and unregisters the receiver.
 */
package com.prilaza.ui.activity.host

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.tokbox.NewOpenTok
import com.prilaza.util.MyPreferenceStore

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONException
import org.json.JSONObject

import pl.bclogic.pulsator4droid.library.PulsatorLayout

class CallRevActivity : AppCompatActivity() {

    /**
     * Filled by getIntentValue and forwarded unchanged to NewOpenTok on answer.
     */
    var roomId = ""
    var callerName = ""
    var callerAge = ""
    var callerId = ""
    var callerImage = ""
    var callerCountry = ""
    var sessionID =""
    var tokenId=""
    /**
     * Assigned in playRingtone and released in stopRingtone.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Null until the end of onCreate, false while ringing, and true once a parseable reply or a
     * close broadcast arrives.
     */
    var isCallReplied: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_rev)
        findViewById<PulsatorLayout>(R.id.pulsator_1).start()
        findViewById<PulsatorLayout>(R.id.pulsator_2).start()
        // Must follow setContentView, because it writes the caller's name and images into views
        // from that layout.
        getIntentValue()
        // The call's full-screen notification (id 0) is done with once this screen shows.
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(0)
        playRingtone()
        onHandlerListener()
        isCallReplied = false

    }

    /**
     * Any intent delivered here finishes the screen and sends no reply to the server.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            isCallReplied = true
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        var filter = IntentFilter()
        filter.addAction("android.intent.CLOSE_ACTIVITY")
        // Registration happens on each resume and is removed in onStop, so close broadcasts are
        // heard only in between.
        registerReceiver(mMessageReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(mMessageReceiver)
        // Ringing ends whenever the screen leaves view, including after finish(). playRingtone
        // runs only from onCreate, so the ringtone does not restart on a later resume.
        stopRingtone()
    }

    fun getIntentValue() {

        roomId = intent.getStringExtra("ROOM") ?: ""
        // Missing extras fall back to display defaults.
        callerName = intent.getStringExtra("caller_name") ?: "Linkuslove User"
        callerAge = intent.getStringExtra("caller_age") ?: ""
        callerId = intent.getStringExtra("caller_id") ?: ""
        sessionID = intent.getStringExtra("session_id") ?: ""
        tokenId = intent.getStringExtra("token_id") ?: ""
        callerImage = intent.getStringExtra("caller_image") ?: ""
        callerCountry = intent.getStringExtra("caller_country") ?: "Unknown"

        // When the extra is absent, the layout's own images stay, and Picasso loads the picture
        // into both the avatar and the full-screen image.
        if (callerImage != "") {
            Picasso.get().load(callerImage).into(findViewById<CircleImageView>(R.id.imgUser))
            Picasso.get().load(callerImage).into(findViewById<ImageView>(R.id.imgFullImage))
        }


        // Age and country are not shown here; they are only forwarded.
        findViewById<TextView>(R.id.tvCallerName).text = callerName

    }

    fun onHandlerListener() {
        findViewById<ImageView>(R.id.imbCallAnswer).setOnClickListener {
            // The string sent does not pick the next screen; that follows the call status in the
            // server's reply.
            wsReplyVideoCall("answer")
        }

        findViewById<ImageView>(R.id.imbCallDecline).setOnClickListener {
            wsReplyVideoCall("decline")
        }
    }


    /**
     * Posts a form with the app key, this user's stored id, the caller id and callStatus, then
     * routes on the JSON reply. The ?. on getInstance() means nothing is sent when it returns
     * null.
     */
    private fun wsReplyVideoCall(callStatus: String) {

        var stringRequest =
            object : StringRequest(Request.Method.POST, Const.URL_VIDEO_CALL_STATUS,
                Response.Listener { s ->

                    s?.let {
                        try {
                            var jsonObject = JSONObject(s)

                            Log.e("res ",s.toString())

                            // Set before the status check, so any reply that parses counts, but
                            // malformed JSON throws first and leaves it unchanged.
                            isCallReplied = true
                            // Missing keys become "", which fails the success comparison instead
                            // of throwing.
                            var status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                            var msg = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""

                            // Any other status leaves the screen as it is.
                            if (status == Const.KEY_SUCCESS) {
                                var callStatus = if (jsonObject.has(Const.KEY_CALL_STATUS)) jsonObject.getString(Const.KEY_CALL_STATUS) else ""
                                // Case-insensitive: "answer" or "ANSWER" starts the call, while
                                // "Decline" or "" goes to the dashboard.
                                if (callStatus.equals("Answer", true)) {
                                    var intent = Intent(this@CallRevActivity, NewOpenTok::class.java)
                                    intent.putExtra("ROOM", roomId)
                                    intent.putExtra("caller_name", callerName)
                                    intent.putExtra("caller_age", callerAge)
                                    // The caller id travels under "userID", not the "caller_id"
                                    // key it was read from.
                                    intent.putExtra("userID", callerId)
                                    intent.putExtra("session_id", sessionID)
                                    intent.putExtra("token_id", tokenId)
                                    intent.putExtra("caller_country", callerCountry)
                                    intent.putExtra("caller_image", callerImage)
                                    // Clearing the task means back from the call cannot return to
                                    // this screen.
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                    this@CallRevActivity.startActivity(intent)
                                    finish()
                                    overridePendingTransition(R.anim.left_in, R.anim.left_out)
                                } else {
                                    var intent = Intent(this@CallRevActivity, HostDashboardActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                    finish()

                                }

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                }, Response.ErrorListener { volleyError ->

                }) {
                override fun getParams(): Map<String, String> {
                    var param = HashMap<String, String>()
                    param["app_key"] = Const.AUTHENTICATION_TOKEN
                    param[Const.KEY_ID] = MyPreferenceStore.getPreference(applicationContext).getString(MyPreferenceStore.PREF_ID)
                    param[Const.KEY_USER_ID] = callerId
                    param[Const.KEY_STATUS] = callStatus
                    // the app key is left out of the log
                    Log.e(" params",param.filterKeys { it != "app_key" }.toString())
                    return param
                }
            }
        AppController.getInstance()?.addToRequestQueue(stringRequest)

    }


    fun playRingtone() {
        mediaPlayer = MediaPlayer.create(applicationContext, R.raw.ringtone)
        if (mediaPlayer != null) mediaPlayer.start()
        mediaPlayer.isLooping = true
    }

    fun stopRingtone() {
        if (mediaPlayer != null) mediaPlayer.release()
    }

    /**
     * The default action finishes the screen first; a decline is still posted, and its reply may
     * then open the dashboard.
     */
    override fun onBackPressed() {
      super.onBackPressed()
        wsReplyVideoCall("decline")
    }
}
