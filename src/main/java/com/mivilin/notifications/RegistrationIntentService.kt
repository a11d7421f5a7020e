/*
 * Fetches the current Firebase instance token and posts it to the server as a form-encoded Volley
 * request. onHandleIntent runs on the IntentService worker thread. It passes the token to
 * updateToken only when the token is non-null, and updateToken builds the request and adds it to
 * the shared AppController queue. The response listener reads a JSON status and message and only
 * logs them, and errors are dropped.
 */
package com.mivilin.notifications

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.util.MyPreferenceStore
import org.json.JSONException
import org.json.JSONObject

class RegistrationIntentService : IntentService("tag") {

    override fun onHandleIntent(intent: Intent?) {
        val instanceID = FirebaseInstanceId.getInstance()
        // The token can be null before Firebase has issued one, and then nothing is sent for this
        // intent.
        val refreshedToken = instanceID.token

        if (refreshedToken != null) {
            updateToken(refreshedToken)
        }



    }

    private fun updateToken(refreshedToken: String) {

        val stringRequest = object : StringRequest(Request.Method.POST, Const.URL_UPDATE_DEVICE_TOKEN,
                Response.Listener { response ->
                    if (response != null) {
                        try {
                            Log.e("token res ", response.toString())
                            val jsonObject = JSONObject(response)
                            // A missing key falls back to an empty string instead of throwing a
                            // JSONException.
                            val mStr_Status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                            val mStr_Message = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                            if (mStr_Status == Const.KEY_SUCCESS) {
                                Log.e("mStr_Message ", mStr_Message)
                            }
                        } catch (e: JSONException) {
                            // A reply body that is not valid JSON ends up here; it is only printed
                            // and not retried.
                            e.printStackTrace()
                        }

                    }
                },
                Response.ErrorListener { volleyError ->
                }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Volley calls this while building the POST body, so the stored id is read when
                // the request is sent, not when it is created.
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(applicationContext).getString(MyPreferenceStore.PREF_ID)
                params["token"] = refreshedToken
                // Only the parameter names are logged; the values include the app key and device token
                Log.e(" params", params.keys.toString())
                return params
            }
        }

        // Adding request to request queue
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }
}
