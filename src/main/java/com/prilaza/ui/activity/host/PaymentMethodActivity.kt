/*
 * Fetches, shows and saves a host's payout details (Paytm number, Payoneer id and bank account) on
 * one screen. On creation it posts the stored user id to fetch any saved details. A success
 * response fills the six EditTexts and sets isAlreadyFill, which later decides whether the submit
 * button posts to the add URL or the update URL. Submission is gated by validate, and both
 * requests send app_key and the stored id as form parameters through the AppController queue. The
 * layoutProgress view is shared: progress toggles it as a loading overlay, and errorLayout reuses
 * it to show or hide error messages.
 */
package com.prilaza.ui.activity.host

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.Request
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

import org.json.JSONException
import org.json.JSONObject

class PaymentMethodActivity : BaseActivity() {
    /**
     * Set only by the fetch response: true after a success status, false after a failure status;
     * any other outcome leaves it unchanged. It is read at tap time to pick add or update.
     */
    private var isAlreadyFill: Boolean = false
    /**
     * Full class name, used as the log tag for raw server responses.
     */
    val TAG = javaClass.name

    override fun onInitializations() {

    }

    override fun onRefresh() {

    }

    override fun onHandlerListener() {
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }
    }

    override fun isConnected(networkStatus: Boolean) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
        // The fetch is asynchronous, and Volley delivers its response later on the main thread
        // after onCreate returns. So the check below still sees the initial false, and the success
        // handler relabels the button to Update itself.
        this.wsSeePaymentMethodInfo()
        if (isAlreadyFill){
            findViewById<TextView>(R.id.submit).text = "Update"
        }else{
            findViewById<TextView>(R.id.submit).text = "Submit"
        }
        findViewById<TextView>(R.id.submit).setOnClickListener {
            // validate needs only one complete payment method. The URL is chosen from
            // isAlreadyFill as it stands when tapped, so a tap before the fetch completes goes to
            // the add endpoint.
            if (validate()) {
                if(isAlreadyFill) {
                    this.wsAddPaymentMethod(Const.URL_UPDATE_HOST_ACCOUNT_INFO)
                }else{
                    this.wsAddPaymentMethod(Const.URL_ADD_HOST_ACCOUNT_INFO)
                    }
                }
            }
    }


    /**
     * Posts all six fields to Api, which is the add or the update URL. Success and failure
     * statuses both show the server message through showAlertFinish. Any other status, or a
     * missing one (read as an empty string), shows nothing once the progress is hidden.
     */
    private fun wsAddPaymentMethod(Api: String?) {

        showProgress("Please wait...")
        val mStringRequest = object : StringRequest(Request.Method.POST, Api,
            Response.Listener { response ->
                try {
                    // Hidden before parsing, so a JSONException, which is only printed, does not
                    // leave the progress on screen.
                    hideProgress()
                    if (response != null) {
                        Log.e(TAG, response.toString())
                        val jsonObject = JSONObject(response)
                        val Status = if (jsonObject.has(Const.KEY_STATUS))
                            jsonObject.getString(Const.KEY_STATUS)
                        else
                            ""
                        val msg = if (jsonObject.has(Const.KEY_MESSAGE))
                            jsonObject.getString(Const.KEY_MESSAGE)
                        else
                            ""

                        if (Status==Const.KEY_SUCCESS) {
                            showAlertFinish(msg)


                        } else if (Status==Const.KEY_FAILURE) {
                            showAlertFinish(msg)


                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
            hideProgress()
            // Only these three Volley error types produce a toast; others, such as
            // AuthFailureError or ParseError, just hide the progress silently.
            if (error is ServerError)
                showToast("Could't connect to server, Please try after some time")
            else if (error is TimeoutError)
                showToast("Connection Timed Out, Please try after some time")
            else if (error is NetworkError)
                showToast("Bad Network Connection, Please try after some time")
        }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Values are read from the EditTexts when Volley asks for the form body, not
                // captured at tap time. All six are sent, with empty ones as empty strings,
                // because validation accepts any single method. The two !! calls throw if the
                // preference store or the stored id is null.
                val params = java.util.HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params.put(Const.KEY_ID, MyPreferenceStore.getPreference(this@PaymentMethodActivity)!!.getString(MyPreferenceStore.PREF_ID)!!)
                params.put("paytm_number", findViewById<EditText>(R.id.paytmNumber).text.toString().trim())
                params.put("payneer_id", findViewById<EditText>(R.id.payoneerID).text.toString().trim())
                params.put("account_number", findViewById<EditText>(R.id.accountNumber).text.toString().trim())
                params.put("ifsc_code", findViewById<EditText>(R.id.ifsc).text.toString().trim())
                params.put("bank_name", findViewById<EditText>(R.id.bankName).text.toString().trim())
                params.put("acc_hoder_name", findViewById<EditText>(R.id.accountHolderName).text.toString().trim())
                // Only the parameter names are logged, not their values.
                Log.e("param", "login-signup Params:" + params.keys)

                return params
            }
        }

        AppController.getInstance()?.addToRequestQueue(mStringRequest)
    }

    /**
     * Loads any saved payout details for the stored id and so decides between add and update mode.
     * Success fills the fields, failure leaves them as they are, and any other status keeps the
     * error view visible with the server message.
     */
    private fun wsSeePaymentMethodInfo() {


        // A value of 1 shows the overlay; progress(2), on both the response path and the error
        // path, hides it.
        progress(1)
        val mStringRequest = object : StringRequest(Request.Method.POST, Const.URL_GET_PAYMENT_ACCOUNT_INFO,
            Response.Listener { response ->
                try {
                    progress(2)
                    if (response != null) {
                        Log.e(TAG, response.toString())
                        val jsonObject = JSONObject(response)
                        val Status = if (jsonObject.has(Const.KEY_STATUS))
                            jsonObject.getString(Const.KEY_STATUS)
                        else
                            ""
                        val msg = if (jsonObject.has(Const.KEY_MESSAGE))
                            jsonObject.getString(Const.KEY_MESSAGE)
                        else
                            ""

                        if (Status==Const.KEY_SUCCESS) {
                            // optString returns an empty string for a missing key, so absent
                            // fields are cleared rather than causing a JSONException.
                            findViewById<EditText>(R.id.paytmNumber).setText(jsonObject.optString("paytm_number"))
                            findViewById<EditText>(R.id.payoneerID).setText(jsonObject.optString("payneer_id"))
                            findViewById<EditText>(R.id.accountNumber).setText(jsonObject.optString("account_number"))
                            findViewById<EditText>(R.id.ifsc).setText(jsonObject.optString("ifsc_code"))
                            findViewById<EditText>(R.id.bankName).setText(jsonObject.optString("bank_name"))
                            findViewById<EditText>(R.id.accountHolderName).setText(jsonObject.optString("acc_hoder_name"))
                            isAlreadyFill = true
                            findViewById<TextView>(R.id.submit).text = "Update"
                            // The flag "no" matches neither branch in errorLayout, so it only
                            // hides layoutProgress, and msg is not shown.
                            errorLayout("no",msg, "")
                        } else if (Status==Const.KEY_FAILURE) {
                            isAlreadyFill = false
                            errorLayout("no",msg, "")
                        } else {
                            // Reached for a missing or unknown status. The "server" branch
                            // re-shows layoutProgress, which progress(2) hid just before, with msg
                            // and an image.
                            errorLayout("server",msg, "")
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
            errorLayout("internal", "Try Again", "Retry")
            progress(2)
            if (error is ServerError)
                showToast("Could't connect to server, Please try after some time")
            else if (error is TimeoutError)
                showToast("Connection Timed Out, Please try after some time")
            else if (error is NetworkError)
                showToast("Bad Network Connection, Please try after some time")
        }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = java.util.HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                // Only app_key and the id are sent, because the fetch reads no form fields.
                params.put(Const.KEY_ID, MyPreferenceStore.getPreference(this@PaymentMethodActivity)!!.getString(MyPreferenceStore.PREF_ID)!!)
                Log.e("param", "login-signup Params:"+params.keys)
                return params
            }
        }

        AppController.getInstance()?.addToRequestQueue(mStringRequest)


    }




    // Any one filled payment method is enough
    fun validate(): Boolean {

        // Evaluated in order Paytm, Payoneer, bank, with short-circuit. Checking stops at the
        // first validator that returns true, so later ones do not run and do not mark their
        // fields. If all three fail, each has set an error, and focus ends on the field last
        // requested by validateBankAccount.
        return validatePaytm()||validatePayoneer()||validateBankAccount()
    }

    fun validatePaytm(): Boolean {

        // Blank means empty after trim, so input of only whitespace fails.
        if (findViewById<EditText>(R.id.paytmNumber).text.toString().trim().isEmpty()){

            findViewById<EditText>(R.id.paytmNumber).requestFocus()
            findViewById<EditText>(R.id.paytmNumber).error ="Enter paytm number"
            return false
        }

        return true
    }

    fun validatePayoneer(): Boolean {

        if (findViewById<EditText>(R.id.payoneerID).text.toString().trim().isEmpty()){
            findViewById<EditText>(R.id.payoneerID).requestFocus()
            findViewById<EditText>(R.id.payoneerID).error ="Enter  payoneer id"
            return false
        }

        return true
    }


    fun validateBankAccount(): Boolean {

        // Fields are checked in the order holder name, IFSC, account number, bank name. Only the
        // first blank one gets focus and an error, so the user sees one missing field per tap.
        if (findViewById<EditText>(R.id.accountHolderName).text.toString().trim().isEmpty()){
            findViewById<EditText>(R.id.accountHolderName).requestFocus()
            findViewById<EditText>(R.id.accountHolderName).error ="Enter account holder name"
            return false
        }else if (findViewById<EditText>(R.id.ifsc).text.toString().trim().isEmpty()){
            findViewById<EditText>(R.id.ifsc).requestFocus()
            findViewById<EditText>(R.id.ifsc).error ="Enter IFSC code"
            return false
        }else if (findViewById<EditText>(R.id.accountNumber).text.toString().trim().isEmpty()){
            findViewById<EditText>(R.id.accountNumber).requestFocus()
            findViewById<EditText>(R.id.accountNumber).error ="Enter account number"
            return false
        }else if (findViewById<EditText>(R.id.bankName).text.toString().trim().isEmpty()){
            findViewById<EditText>(R.id.bankName).requestFocus()
            findViewById<EditText>(R.id.bankName).error ="Enter bank name"
            return false
        }

        return true
    }

    fun progress(value: Int){
        // Any value other than 1 hides both views; for example, progress(2) and progress(0) behave
        // the same.
        if (value == 1){
            findViewById<ProgressBar>(R.id.progressBar).visibility =View.VISIBLE
            findViewById<View>(R.id.layoutProgress).visibility =View.VISIBLE
        }else{
            findViewById<ProgressBar>(R.id.progressBar).visibility =View.GONE
            findViewById<View>(R.id.layoutProgress).visibility =View.GONE
        }
    }


    /**
     * flag picks the view. "server" and "internal" both show msg inside layoutProgress, each with
     * a different image, and "internal" also shows the action button labelled actionbutttonTxt.
     * Any other flag, such as "no", hides layoutProgress and ignores the other arguments.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag == "server") {
            findViewById<TextView>(R.id.tvMsg).text =msg
            findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_no_device_added)
        }else if(flag == "internal"){
            findViewById<TextView>(R.id.tvMsg).text =msg
            findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_server_error)
            findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvActionButtonError).visibility =View.VISIBLE
            findViewById<TextView>(R.id.tvActionButtonError).text =actionbutttonTxt
            findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener {

            }
        } else {
            findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        }

    }

}
