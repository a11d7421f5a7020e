/*
 * Makes one GET request per call and reports either the three session fields or a failure to the
 * listener. That failure may be a network error or a reply lacking a field.
 */
package com.prilaza.tokbox.tokbox_message

import android.content.Context
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException

/** Fetches a video session's key, id and token from the chat server and hands them to [listener]. */
class WebServiceCoordinator(private val context: Context, private val listener: Listener) {

    interface Listener {
        fun onSessionConnectionDataReady(apiKey: String, sessionId: String, token: String)
        fun onWebServiceCoordinatorError(error: Exception)
    }

    fun fetchSessionConnectionData(sessionInfoUrlEndpoint: String) {
        val request = JsonObjectRequest(Request.Method.GET, sessionInfoUrlEndpoint, null, { response ->
            try {
                // getString throws when a key is missing, so an incomplete reply reaches the error
                // callback instead.
                listener.onSessionConnectionDataReady(
                    response.getString("apiKey"), response.getString("sessionId"), response.getString("token"))
            } catch (e: JSONException) {
                listener.onWebServiceCoordinatorError(e)
            }
        }, { error -> listener.onWebServiceCoordinatorError(error) })
        // A new request queue is made for every fetch.
        Volley.newRequestQueue(context).add(request)
    }
}
