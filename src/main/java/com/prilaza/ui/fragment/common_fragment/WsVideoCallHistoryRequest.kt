package com.prilaza.ui.fragment.common_fragment

import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.prilaza.api.Const
import com.prilaza.util.MyPreferenceStore

/**
 * The caller sends it as Volley's POST, so getParams supplies the request body.
 */
class WsVideoCallHistoryRequest(
    private val fragment: VideoCallHistroyFragment,
    private val url: String,
    method: Int,
    url1: String, listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) :
    StringRequest(method, url1, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()

        params["app_key"] = Const.AUTHENTICATION_TOKEN
        // context!! throws if the fragment is detached by the time Volley builds the body.
        params[Const.KEY_ID] = MyPreferenceStore.getPreference(fragment.context!!)
            .getString(MyPreferenceStore.PREF_ID)

        // only the keys are logged, the values hold the auth token
        Log.e("", "Params:${params.keys}")

        return params
    }
}
