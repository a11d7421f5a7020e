/*
 * Lets a user request a password reset by email. The Proceed button runs validation, which rejects
 * only a blank trimmed email, and then posts the email to the forgot-password endpoint. A success
 * status shows the server message as a toast and closes the screen. A failure status shows the
 * message in an OK alert and keeps the screen open. Volley errors become toasts.
 */
package com.prilaza.ui.activity.common_ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import kotlinx.android.synthetic.main.activity_forgotpassword.*
import org.json.JSONException
import org.json.JSONObject

class ForgotPasswordActivity : BaseActivity() {
    var TAG = "ForgotPasswordActivity"
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgotpassword)

        imgBack.setOnClickListener {
            finish()
        }

        tvProceed.setOnClickListener {

            // A blank field gets focus and an inline error, and nothing is sent.
            if (validation())
                userLoginWs()
        }

    }

    override fun onInitializations() {

    }

    override fun onRefresh() {

    }

    override fun onHandlerListener() {

    }

    override fun isConnected(networkstatus: Boolean) {

    }

    // sends the forgot-password request for the entered email
    private fun userLoginWs() {

        showProgress("Please wait...")
        val quotesRequest: StringRequest = object : StringRequest(Method.POST, Const.URL_FORGOT_PASSWORD, Response.Listener { strResp ->
            try {
                hideProgress()
                if (null != strResp) {
                    Log.e(TAG, strResp.toString())
                    val jsonObject = JSONObject(strResp)
                    val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                    val msgStr = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                    // A status other than success or failure only hides the progress, leaving the
                    // user on the form with no message.
                    if (status.equals(Const.KEY_SUCCESS)) {
                        showToast(msgStr)
                        finish()
                    } else if (status.equals(Const.KEY_FAILURE))
                        showAlertOk(msgStr)

                }
            } catch (e: JSONException) {
                // A body that is not valid JSON is only logged; the progress was hidden before
                // parsing.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            hideProgress()
            // Only server, timeout and network errors get a toast; any other Volley error just
            // hides the progress.
            if (error is ServerError) showToast("Could't connect to server, Please try after some time")
            else if (error is TimeoutError) showToast("Connection Timed Out, Please try after some time")
            else if (error is NetworkError) showToast("Bad Network Connection, Please try after some time")
        }) {

            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                // The field is read when Volley builds the request body, so the request carries
                // the trimmed text at that moment.
                params[Const.KEY_EMAIL] = edtEmailForgot.text.toString().trim()
                // Subtracting app_key makes a copy, so the token is posted but left out of the
                // log.
                Log.e("param", "login-signup Params:" + (params - "app_key"))
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(quotesRequest)
    }

    fun validation(): Boolean {
        if (TextUtils.isEmpty(edtEmailForgot.text.toString().trim())) {
            (edtEmailForgot).requestFocus()
            (edtEmailForgot).error = "Please Enter Email ID"
            return false
        }
        return true
    }

}
