/*
 * Shows the outgoing call screen. It reads the callee's id, name and image from the intent, shows
 * them, plays a looping ringtone and a pulse animation, and posts a video-call request to the
 * server. The companion flag isCallReplied is shared state: onCreate sets it to false, and it
 * becomes true as soon as a cancel request is queued. onDestroy sends a cancel only while the flag
 * is still false. A cancel comes from the decline button, a back press or destruction, and a
 * successful cancel restores the "online" status and closes the screen.
 */
package com.prilaza.ui.activity.user

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.util.MyPreferenceStore
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONException
import org.json.JSONObject
import pl.bclogic.pulsator4droid.library.PulsatorLayout

class CallDialActivity : BaseActivity() {
    override fun onRefresh() {
    }

    override fun isConnected(networkStatus: Boolean) {
    }

    override fun onHandlerListener() {
        // Tapping decline sends a cancel request for the callee stored in userId.
        val imgDecline: ImageView = findViewById(R.id.imgDecline)

        imgDecline.setOnClickListener {
            wsCallCancel(userId)
        }
    }

    override fun onInitializations() {

    }

    /**
     * The log tag is the fully qualified runtime class name.
     */
    val TAG = this.javaClass.name
    private lateinit var mediaPlayer: MediaPlayer
    var userId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_dial)
        // The "user_id" extra is the callee id that both the call request and the cancel request
        // send.
        userId = intent.getStringExtra("user_id")
        findViewById<TextView>(R.id.tvName).text = intent.getStringExtra("name")
        val userImage = intent.getStringExtra("image")
        // When the image extra is "", both Picasso loads are skipped. Otherwise the same URL fills
        // the round avatar and the full-screen background.
        if (userImage != "") {
            Picasso.get().load(userImage).into(findViewById<CircleImageView>(R.id.imgUser))
            Picasso.get().load(userImage).into(findViewById<ImageView>(R.id.imgFullImage))
        }
        playRingtone()
        findViewById<PulsatorLayout>(R.id.pulsator_1).start()

        // The flag is reset before the call request so that onDestroy treats this call as
        // unanswered until a cancel is sent.
        isCallReplied = false
        wsVideoCall(userId)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel the call on the server if it was neither answered nor cancelled
        if (isCallReplied != null) {
            if (!isCallReplied!!) {
                wsCallCancel(userId)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion object, so it outlives a single instance. It is null until
         * onCreate first sets it, and onDestroy does nothing while it is null.
         */
        var isCallReplied: Boolean? = null
    }

    private fun wsCallCancel(user_id: String) {
        // Setting the flag first stops a repeat cancel. For example, back press sends a cancel and
        // the screen finishes, then onDestroy sees true and skips its own cancel.
        isCallReplied = true
        val jsonObjectRequest = object : StringRequest(Request.Method.POST, Const.URL_CALL_CANCEL,
                Response.Listener { response ->
                    if (response != null) {
                        try {
                            Log.e(TAG, response.toString())

                            val jsonObject = JSONObject(response)
                            // Missing status or message keys become "", which matches neither the
                            // success nor the failure branch.
                            val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                            val message = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""

                            // Only a success status restores "online" and closes the screen. Any
                            // other status leaves the screen as it is.
                            if (status == Const.KEY_SUCCESS) {
                                MyPreferenceStore.getPreference(this@CallDialActivity).putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS, "online")
                                finish()
                            } else if (status == Const.KEY_FAILURE) {

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(this@CallDialActivity, error.message, Toast.LENGTH_LONG).show()
                }) {
            // The form body holds the app key, the caller's stored id under KEY_ID and the callee
            // id under KEY_USER_ID.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@CallDialActivity).getString(MyPreferenceStore.PREF_ID)
                params[Const.KEY_USER_ID] = user_id

                Log.e("", "hostlist Params:$params")

                return params
            }
        }

        AppController.getInstance()?.addToRequestQueue(jsonObjectRequest)

    }

    fun playRingtone() {
        // The ringtone comes from a raw resource and loops until stopRingtone releases the player.
        mediaPlayer = MediaPlayer.create(applicationContext, R.raw.ringtone)
        mediaPlayer.start()
        mediaPlayer.isLooping = true
    }

    fun stopRingtone() {
        mediaPlayer.release()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground finishes the screen, which leads to onDestroy and a cancel if the
        // call is still unanswered.
        finish()
    }

    override fun onStop() {
        super.onStop()
        stopRingtone()
    }

    private fun wsVideoCall(userID: String) {
        // The label reads "Connecting" until a response arrives and then changes to "Calling".
        findViewById<TextView>(R.id.tvCountry).text = "Connecting"
        val stringRequest = object : StringRequest(
                Request.Method.POST,
                Const.URL_VIDEO_CALL,
                Response.Listener { response ->
                    try {
                        hideProgress()
                        if (response != null) {
                            findViewById<TextView>(R.id.tvCountry).text = "Calling"
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                            val message = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""

                            if (status == Const.KEY_SUCCESS) {
                                val totalSeconds = if (jsonObject.has(Const.KEY_TOTAL_SECONDS)) jsonObject.getString(Const.KEY_TOTAL_SECONDS) else ""

                                // On success the stored status becomes "busy". A successful cancel
                                // later sets it back to "online".
                                MyPreferenceStore.getPreference(this).putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS, "busy")


                            } else if (status == Const.KEY_FAILURE) {

                            } else if (status == Const.KEY_NO_COIN) {
                                // A no-coin status tells the user and opens the coin purchase
                                // screen.
                                showToast("You don't have coins, please buy coins")
                                val intent = Intent(this, BuyCoinsActivity::class.java)
                                startActivity(intent)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { error ->
                    hideProgress()
                    // Only server, timeout and network errors show a message. Other Volley errors
                    // only hide the progress indicator.
                    if (error is ServerError) {
                        showToast("Could't connect to server, Please try after some time")
                    } else if (error is TimeoutError) {
                        showToast("Connection Timed Out, Please try after some time")
                    } else if (error is NetworkError) {
                        showToast("Bad Network Connection, Please try after some time")
                    }
                }) {

            override fun getParams(): Map<String, String> {
                val params = java.util.HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN

                params[Const.KEY_USER_ID] = userID
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(application).getString(MyPreferenceStore.PREF_ID)

                Log.e("param", "login-signup Params:$params")

                return params
            }
        }
        val socketTimeout = 0

        // DefaultRetryPolicy takes the initial timeout in milliseconds, the retry count and the
        // backoff multiplier. Here the timeout is 0 and the other two use the library defaults.
        val policy = DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        stringRequest.retryPolicy = policy

        // If getInstance returns null, the request is never queued.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed starts finishing the screen, but onDestroy runs only after this
        // method returns. The cancel therefore sets the flag first, and onDestroy does not cancel
        // again.
        wsCallCancel(userId)
    }

}
