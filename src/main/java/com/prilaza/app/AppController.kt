/*
 * Application subclass that publishes itself as a process-wide singleton, registers a connectivity
 * receiver at startup and owns one lazily built Volley request queue. Both addToRequestQueue
 * overloads tag each request, so cancelPendingRequests can later drop them by that tag.
 * setConnectivityListener stores the listener on ConnectivityReceiverNetwork and replaces any
 * earlier one.
 */
package com.prilaza.app

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.TextUtils

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.prilaza.network.ConnectivityReceiverNetwork

class AppController : Application() {

    private var mRequestQueue: RequestQueue? = null


    override fun onCreate() {
        super.onCreate()
        Companion.instance = this
        registerReceiver(ConnectivityReceiverNetwork(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        // set the default tag if tag is empty
        req.tag = if (TextUtils.isEmpty(tag)) TAG else tag

        requestQueue.add(req)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        // Requests queued here share TAG with tagged requests that were given an empty tag, so
        // cancelPendingRequests(TAG) drops both.
        req.tag = TAG
        requestQueue.add(req)
    }

    fun cancelPendingRequests(tag: Any) {
        // Reads the field rather than the getter, so cancelling before any request was queued does
        // not create a queue.
        if (mRequestQueue != null) {
            mRequestQueue!!.cancelAll(tag)
        }
    }

    fun setConnectivityListener(listener: ConnectivityReceiverNetwork.ConnectivityReceiverListener) {
        ConnectivityReceiverNetwork.connectivityReceiverListener = listener
    }

    val requestQueue: RequestQueue
        get() {
            if (mRequestQueue == null) {
                // Uses the application context, so the queue is not tied to any activity that adds
                // requests.
                mRequestQueue = Volley.newRequestQueue(applicationContext)
            }

            return mRequestQueue!!
        }

    companion object {

        val TAG = AppController::class.java.simpleName

        /**
         * Renaming the getter to instance() keeps it from clashing on the JVM with getInstance
         * below.
         */
        @get:Synchronized @get:JvmName("instance")
        var instance: AppController? = null
            private set

        fun getInstance() = instance
    }
}
