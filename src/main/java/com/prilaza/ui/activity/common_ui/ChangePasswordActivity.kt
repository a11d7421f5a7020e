/*
 * Lets the user change their password. A button click checks that the current and new password
 * fields are not empty, then posts both with the stored user id and the app key through the shared
 * Volley queue. The JSON reply is read for a status and a message: success passes the message to
 * showAlertFinish, failure toasts it, and any other status or unparseable JSON toasts "Try Again".
 * A network error hides the progress and toasts Volley's error message.
 */
package com.prilaza.ui.activity.common_ui

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.activity_change_password.*

import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : BaseActivity() {
    var TAG = "ChangePassword"
    override fun isConnected(networkStatus: Boolean) {

    }

    override fun onRefresh() {

    }

    override fun onHandlerListener() {
        btnChangePassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Only zero length stops the request here; the two passwords are never compared
                // and no length or strength rule is applied.
                if (edtChangeOldPassword.text.toString().length == 0) {
                    edtChangeOldPassword.requestFocus()
                    edtChangeOldPassword.error = "Please Enter Current Password"
                } else if (edtChangeNewPassword.text.toString().length == 0) {
                    edtChangeNewPassword.requestFocus()
                    edtChangeNewPassword.error = "Please Enter New Password"
                } else {
                    changePasswordWs()
                }

            }
        })
    }

    fun setUpHeader() {
        tvHeaderTitle.text = "Change Password"
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }

    override fun onInitializations() {
        setUpHeader()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
    }

    /**
     * Shows progress and hides the keyboard before queueing, so every reply path below must call
     * hideProgress itself.
     */
    private fun changePasswordWs() {

        showProgress("Changing Password...")

        AppHelper.hideKeyboard(this)
        val stringRequest = object : StringRequest(Request.Method.POST, Const.URL_CHANGE_PASSWORD,
            object : Response.Listener<String> {
                override fun onResponse(s: String?) {

                    try {

                        // Called before parsing inside the try, so the progress is dismissed even
                        // when the body is not valid JSON.
                        hideProgress()

                        // A null body only hides the progress; no message is shown.
                        if (s != null) {
                            val obj = JSONObject(s)

                            var status = ""
                            // A missing status key leaves status as "", which matches neither
                            // constant and ends in the "Try Again" toast.
                            if (obj.has(Const.KEY_STATUS)) {
                                status = obj.getString(Const.KEY_STATUS)
                            } else {
                                status = ""
                            }


                            var msg = ""
                            if (obj.has(Const.KEY_MESSAGE)) {
                                msg = obj.getString(Const.KEY_MESSAGE)
                            } else {
                                msg = ""
                            }

                            if (status == Const.KEY_SUCCESS) {
                                showAlertFinish(msg)

                            } else if (status == Const.KEY_FAILURE) {

                                showToast(msg)
                            } else {
                                showToast("Try Again")
                            }


                        }


                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showToast("Try Again")
                    }


                }

            },

            object : Response.ErrorListener {

                override fun onErrorResponse(volleyError: VolleyError) {

                    hideProgress()

                    // volleyError.message may be null, for example on a timeout, so the toast can
                    // show no text.
                    Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()

                }

            }) {


            // Volley calls this to build the form-encoded POST body, so the field text is read
            // then, not when the button was pressed; both passwords are trimmed, so surrounding
            // spaces are never sent.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_NEW_PASSWORD] = edtChangeNewPassword.text.toString().trim()
                params[Const.KEY_PASSWORD] = edtChangeOldPassword.text.toString().trim()
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@ChangePasswordActivity)
                    .getString(MyPreferenceStore.PREF_ID)

                return params
            }

        }

        // If getInstance() returns null, the request is simply not queued.
        AppController.getInstance()?.addToRequestQueue(stringRequest)

    }


}
