/*
 * Verifies a four-digit one-time code for a user during sign-up and can ask the server to resend
 * it. The user id, email and IMEI arrive as intent extras, and getIntentValues must store them
 * before either request is built, because both requests send the id and IMEI. Here that step runs
 * from onInitializations. The activity listens to its own four input boxes to move focus between
 * them. On a successful verification it saves the returned id in preferences and opens
 * GenderPreferenceActivity. A failure status from either request shows the server's message in
 * tvErrorMessage.
 */
package com.prilaza.ui.activity.signup

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.activity_otp.*

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity acts as the TextWatcher for all four OTP boxes, so one set of callbacks serves
 * every box.
 */
class OtpActivity : BaseActivity(), TextWatcher {
    /**
     * Holds the runtime class name, which is used as the log tag for server responses.
     */
    val TAG = javaClass.name
    /**
     * Starts empty and is overwritten from the "id" extra. It is sent as the user id on both
     * verify and resend.
     */
    var userId = ""
    private var userEmailId = ""
    var mIMEI_NUMBER = ""

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // Moves focus forward when a digit is typed and back when one is deleted
    override fun afterTextChanged(editable: Editable?) {
        // The branch depends only on the box that just changed, but each check reads the lengths
        // of all boxes in order. For example, if box one and box two hold digits and box three is
        // empty, typing into box one moves focus to box two and then to box three, where it stays.
        if (editable!!.length == 1) {

            if (edtOtpBoxOne.length() == 1) {
                edtOtpBoxTwo.requestFocus()
            }
            if (edtOtpBoxTwo.length() == 1) {
                edtOtpBoxThree.requestFocus()
            }
            if (edtOtpBoxThree.length() == 1) {
                edtOtpBoxFour.requestFocus()
            }

        } else if (editable.length == 0) {

            // Deletion walks backwards the same way. For example, clearing box four while box
            // three still holds a digit moves focus to box three and stops there.
            if (edtOtpBoxFour.length() == 0) {
                edtOtpBoxThree.requestFocus()
            }
            if (edtOtpBoxThree.length() == 0) {
                edtOtpBoxTwo.requestFocus()
            }
            if (edtOtpBoxTwo.length() == 0) {
                edtOtpBoxOne.requestFocus()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        next.setOnClickListener {
            // Verification starts only when all four boxes hold text. Otherwise a toast asks for
            // the code and nothing is sent.
            if (edtOtpBoxOne.getText().toString().isNotEmpty() && edtOtpBoxTwo.getText().toString().isNotEmpty() &&
                edtOtpBoxThree.getText().toString().isNotEmpty() && edtOtpBoxFour.getText().toString().isNotEmpty()) {

                // The trimmed boxes are joined in order, so "1", "2", "3" and "4" become "1234".
                val otpValue = edtOtpBoxOne.getText().toString().trim() + edtOtpBoxTwo.getText().toString().trim() + edtOtpBoxThree.getText().toString().trim() + edtOtpBoxFour.getText().toString().trim()
                wsVerifyOTP(otpValue)

            } else {
                Toast.makeText(this, "Please enter OTP", Toast.LENGTH_SHORT).show()
            }
        }
        resendOTP.setOnClickListener {
            wsResendOTP()
        }
    }

    /**
     * Registers this activity as the watcher on each box, which enables the focus handling in
     * afterTextChanged.
     */
    override fun onHandlerListener() {
        edtOtpBoxOne.addTextChangedListener(this)
        edtOtpBoxTwo.addTextChangedListener(this)
        edtOtpBoxThree.addTextChangedListener(this)
        edtOtpBoxFour.addTextChangedListener(this)
    }

    override fun onInitializations() {
        getIntentValues()
        // Relies on getIntentValues having just run, so the email shown is the one passed in the
        // intent.
        tvOtpSendTo.setText("Please enter the verification code sent to " + userEmailId)
    }

    fun getIntentValues() {
        userId = intent.getStringExtra("id")
        userEmailId = intent.getStringExtra("email_id")
        mIMEI_NUMBER = intent.getStringExtra("imei_number")
    }

    private fun wsVerifyOTP(otpValue: String) {
        showProgress("Please wait...")
        // The listener lambdas are constructor arguments and are not part of the anonymous object
        // body. Because of that, `this` inside them refers to the activity.
        val stringRequest = object : StringRequest(Method.POST, Const.URL_VERIFY_OTP, Response.Listener { response ->
            try {
                // Progress is hidden before parsing, so a JSONException still leaves it hidden.
                hideProgress()
                if (response != null) {
                    Log.e(TAG, response.toString())
                    var jsonObject = JSONObject(response)

                    // If the status key is missing, status becomes "". That matches neither
                    // success nor failure, so the response causes no visible change.
                    val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                    var message = ""
                    if (jsonObject.has(Const.KEY_MESSAGE)) message = jsonObject.getString(Const.KEY_MESSAGE)

                    if (status == Const.KEY_SUCCESS) {
                        val userDataObject = jsonObject.optJSONObject(Const.KEY_DATA)

                        val id=userDataObject.optString(Const.KEY_ID)
                        val email=userDataObject.optString(Const.KEY_EMAIL)
                        // Only the returned id is persisted. It is stored under PREF_ID.
                        MyPreferenceStore.getPreference(this).putString(MyPreferenceStore.PREF_ID, id)
                        val displayNumberActivity = Intent(this, GenderPreferenceActivity::class.java)
                        startActivity(displayNumberActivity)
                        overridePendingTransition(R.anim.left_in, R.anim.left_out)
                    } else {
                        // Statuses other than success or failure are ignored.
                        if (status == Const.KEY_FAILURE) {
                            tvErrorMessage.text = message
                            tvErrorMessage.visibility = View.VISIBLE
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                showToast("Could't connect to server, Please try after some time")
            }
        }, Response.ErrorListener { error ->
            hideProgress()
            // The message depends on the Volley error subtype. Any other subtype only hides the
            // progress indicator.
            if (error is ServerError) {
                showToast("Could't connect to server, Please try after some time")
            } else if (error is TimeoutError) {
                showToast("Connection Timed Out, Please try after some time")
            } else if (error is NetworkError) {
                showToast("Bad Network Connection, Please try after some time")
            }
        }) {
            // Volley form-encodes these values as the POST body. The log line records only the key
            // names, not their values.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = userId
                params[Const.KEY_OTP] = otpValue
                params[Const.KEY_IMEI] = mIMEI_NUMBER
                Log.e("param", "login-signup Params:" + params.keys)
                return params
            }
        }
        // Sends the request through the app-wide Volley queue that AppController holds.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Follows the same request pattern as wsVerifyOTP, but sends no code. On success it shows the
     * server's message as a toast.
     */
    private fun wsResendOTP() {
        showProgress("Please wait...")
        val stringRequest = object : StringRequest(Method.POST, Const.URL_RESEND_OTP, Response.Listener { response ->
            try {
                hideProgress()
                if (response != null) {
                    Log.e(TAG, response.toString())
                    var jsonObject = JSONObject(response)

                    val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                    var message = ""
                    if (jsonObject.has(Const.KEY_MESSAGE)) message = jsonObject.getString(Const.KEY_MESSAGE)

                    if (status == Const.KEY_SUCCESS) {
                      showToast(message)
                    } else {
                        if (status == Const.KEY_FAILURE) {
                            tvErrorMessage.text = message
                            tvErrorMessage.visibility = View.VISIBLE
                        }
                    }
                }
            } catch (e: JSONException) {
                // A malformed resend response is only printed to the stack trace, with no toast.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            hideProgress()
            if (error is ServerError) {
                showToast("Could't connect to server, Please try after some time")
            } else if (error is TimeoutError) {
                showToast("Connection Timed Out, Please try after some time")
            } else if (error is NetworkError) {
                showToast("Bad Network Connection, Please try after some time")
            }
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = userId
                params[Const.KEY_IMEI] = mIMEI_NUMBER
                Log.e("param", "login-signup Params:" + params.keys)
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Required by the base class. This activity takes no action on network status changes.
     */
    override fun isConnected(networkStatus: Boolean) {

    }

    /**
     * Required by the base class. Refresh does nothing on this screen.
     */
    override fun onRefresh() {

    }
}
