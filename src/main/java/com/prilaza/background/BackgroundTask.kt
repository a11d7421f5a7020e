/*
 * Started service that, every 10 seconds, posts the stored user id and online status to the
 * online-status endpoint while preferences show a non-empty id and a logged-in user.
 * onStartCommand schedules the runnable on a Handler bound to the thread that created the service,
 * the runnable reposts itself after each tick, and onDestroy removes it to end the loop.
 * updateLocation builds a new POST on each tick and reuses one lazily created queue. The response
 * is parsed for status and message, but neither outcome changes any state.
 */
package com.prilaza.background

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prilaza.api.Const
import com.prilaza.util.MyPreferenceStore

import org.json.JSONException
import org.json.JSONObject

import java.util.HashMap

class BackgroundTask : Service() {

    /**
     * Created on the first updateLocation call and reused by every later tick.
     */
    var queue: RequestQueue? = null
    private var wakelock: PowerManager.WakeLock? = null
    lateinit var stringRequest: StringRequest
    var activatedIMEI = ""

    val handler = Handler()
    // Sends the online status every 10 seconds while a user is logged in
    val runnable = object : Runnable {
        override fun run() {
            // Preferences are read again on each tick, so logging in or out takes effect by the
            // next tick without restarting the service.
            if (MyPreferenceStore.getPreference(application).getString(MyPreferenceStore.PREF_ID) != "") {
                if (MyPreferenceStore.getPreference(application).getBoolean(MyPreferenceStore.PREF_IS_LOGIN)) {
                    updateLocation()
                }
            }
            // Reposts whether or not a request was sent, so the loop keeps running while logged
            // out and starts sending again once a user logs in.
            handler.postDelayed(this, 10000L)
        }
    }


    /**
     * Any attempt to bind throws, so this service works only when started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The first tick comes 10 seconds after start. START_STICKY asks the system to recreate
        // the service after it is killed. A start while running restarts the one loop.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 10000L)
        return Service.START_STICKY
    }

    private var IsRuningNotification = 1

    override fun onCreate() {
        super.onCreate()
        val mgr = getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the self-reposting runnable would keep firing on the handler after the
        // service is destroyed.
        handler.removeCallbacks(runnable)
    }

    fun updateLocation() {

        if (queue == null) {
            queue = Volley.newRequestQueue(this)
        }

        // Each tick creates a new request, and stringRequest holds only the latest one.
        stringRequest = object : StringRequest(Request.Method.POST, Const.URL_USER_ONLINE_STATUS,
            Response.Listener<String> { response ->
                if (response != null) {
                    try {
                        val jsonObject = JSONObject(response)
                        // Missing keys become empty strings instead of throwing, so only text that
                        // is not valid JSON reaches the catch.
                        val strStatus = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                        val strMessage = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""

                        if (strStatus == Const.KEY_SUCCESS) {

                        } else if (strStatus == Const.KEY_FAILURE) {

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }, Response.ErrorListener { volleyError ->
            }) {

            // Sent as form fields; the id and status come from preferences when Volley builds the
            // request body, not when the request object is created.
            override fun getParams(): Map<String, String> {
                val parmas = HashMap<String, String>()
                parmas["app_key"] = Const.AUTHENTICATION_TOKEN
                parmas[Const.KEY_ID] = MyPreferenceStore.getPreference(application).getString(MyPreferenceStore.PREF_ID)
                parmas[Const.KEY_STATUS] = MyPreferenceStore.getPreference(application).getString(MyPreferenceStore.PREF_USER_ONLINE_STATUS)
                return parmas
            }
        }
        queue!!.add(stringRequest)
    }
}
