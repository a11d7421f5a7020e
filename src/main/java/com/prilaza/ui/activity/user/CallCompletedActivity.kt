/*
 * Shows the summary screen after a call ends and lets the user rate or report the other person. On
 * initialization it posts the call's seconds, call id and the other user's id to the
 * call-completed endpoint. It then fills in the call duration, coins deducted, remaining balance
 * and the other user's name, country and photo. isConnected stores the connectivity flag that
 * onInitializations reads, so it has to be called first or the connectivity error shows instead of
 * the request going out. One overlay, layoutProgress, serves as both the loading screen and the
 * error screen; progress and errorLayout switch it on and off.
 */
package com.prilaza.ui.activity.user

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.activity_call_completed.*

import org.json.JSONException
import org.json.JSONObject

class CallCompletedActivity : BaseActivity() {
    val TAG = this.javaClass.name
    var isFirstTime = true
    /**
     * Starts false, so until isConnected reports true, onInitializations shows the connectivity
     * error instead of sending the request.
     */
    var internetStatus: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_completed)
    }

    override fun onRefresh() {

    }

    /**
     * Reporting sends its request at once on tap with no confirmation step, while rating first
     * opens the dialog.
     */
    override fun onHandlerListener() {
        tvRateHer.setOnClickListener { dialogRating() }
        imgBack.setOnClickListener { backButton() }
        tvBack.setOnClickListener { backButton() }
        tvReport.setOnClickListener { wsReport() }
    }

    /**
     * Clearing the task makes the dashboard the only activity, so Back from there never returns to
     * this summary; the transition is overridden after finish so the animation applies to this
     * exit.
     */
    fun backButton(){
        val intent = Intent(this, DashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()

        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }


    /**
     * After the default Back handling, the user is still routed through backButton to a fresh
     * dashboard task.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        backButton()
    }

    /**
     * The Retry button set up in errorLayout also calls this, after refreshing internetStatus.
     */
    override fun onInitializations() {
        if (internetStatus)
            wsCallCompelted()
        else
            errorLayout("internal", "Please check internet connectivity", "Retry")
    }

    override fun isConnected(networkStatus: Boolean) {
        this.internetStatus = networkStatus
    }

    /* WS for getting completed call details */
    private fun wsCallCompelted() {
        // Shows the overlay before the request; both the success and error listeners hide it again
        // with progress(2).
        progress(1)
        val webHitRequest = object : StringRequest(Request.Method.POST, Const.URL_CALL_COMPLETED,
                Response.Listener { response ->
                    try {
                        progress(2)
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            // Status and message fall back to an empty string when their keys are
                            // missing, so a reply without a status ends up in the final else
                            // branch.
                            val status: String = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                            val message: String = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                            if (status == Const.KEY_SUCCESS) {
                                // The "no" flag reaches errorLayout's last branch, which only
                                // hides the overlay to reveal the summary; the message is not
                                // shown.
                                errorLayout("no", message, "")
                                val coinDeduction = if (jsonObject.has(Const.KEY_COIN_DEDECTION)) jsonObject.getString(Const.KEY_COIN_DEDECTION) else ""
                                val callDuration= if (jsonObject.has(Const.KEY_CALL_DURATION)) jsonObject.getString(Const.KEY_CALL_DURATION) else ""
                                val balance= if (jsonObject.has(Const.KEY_BALANCE)) jsonObject.getString(Const.KEY_BALANCE) else ""
                                val userImage= if (jsonObject.has(Const.KEY_USER_IMAGE)) jsonObject.getString(Const.KEY_USER_IMAGE) else ""
                                val userCountry= if (jsonObject.has(Const.KEY_USER_COUNTRY)) jsonObject.getString(Const.KEY_USER_COUNTRY) else ""
                                val userName= if (jsonObject.has(Const.KEY_USER_NAME)) jsonObject.getString(Const.KEY_USER_NAME) else ""
                                // Values are shown exactly as received: a balance of "120" gives
                                // "You have left 120 coins", and a missing key gives "You have
                                // left  coins".
                                tvRemainsCoins.text="You have left "+balance+" coins"
                                tvCallDuration.text=callDuration+" seconds"
                                tvCoinsDetected.text=coinDeduction+" coins"
                                tvCountry.text=userCountry
                                tvName.text=userName
                                // Picasso is only called for a non-empty URL, and the default
                                // female drawable is used both while loading and on failure.
                                if (userImage!=""){
                                    Picasso.get().load(userImage).placeholder(R.drawable.ic_default_female).error(R.drawable.ic_default_female).into(imgUser)
                                }

                            } else if (status == Const.KEY_FAILURE) {
                                // The server's own failure message is shown without a Retry
                                // button.
                                errorLayout("server", message, "")
                            } else {
                                // Any other status shows the generic error with a Retry button
                                // that re-runs the request.
                                errorLayout("internal", "Try Again", "Retry")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Malformed JSON leads to the same retryable error; the spinner was
                        // already hidden at the top of the listener.
                        errorLayout("internal", "Try Again", "Retry")
                    }
                }, Response.ErrorListener { volleyError ->
            Toast.makeText(this, volleyError.message, Toast.LENGTH_LONG).show()
            // On a network error the overlay is hidden without calling errorLayout, so the summary
            // views stay as laid out and only the toast explains the failure.
            progress(2)
        }) {

            // Seconds, call id and the other user's id come from the launching intent's extras,
            // while the caller's own id comes from preferences; the log leaves out the app key.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_SECONDS] = intent.getStringExtra("seconds")
                params["call_id"] = intent.getStringExtra("call_id")
                params[Const.KEY_USER_ID] = intent.getStringExtra("userID")
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@CallCompletedActivity).getString(MyPreferenceStore.PREF_ID)
                Log.e("aaa", " Params:${params.filterKeys { it != "app_key" }}")
                return params
            }
        }
        webHitRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        AppController.getInstance()?.addToRequestQueue(webHitRequest)
    }

    /* WS for save rating */
    private fun wsSaveRate(rating: String) {
        // No loading overlay is shown before this request is sent.
        val webHitRequest = object : StringRequest(Request.Method.POST, Const.URL_SAVE_RATING,
                Response.Listener { response ->
                    try {
                        progress(2)
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            val status: String = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                            val message: String = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                            if (status == Const.KEY_SUCCESS) {

                            } else if (status == Const.KEY_FAILURE) {

                            } else {

                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { volleyError ->
            Toast.makeText(this, volleyError.message, Toast.LENGTH_LONG).show()
            progress(2)
        }) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                // The rating is the float's string form from dialogRating, so four stars is sent
                // as "4.0".
                params[Const.KEY_RATING] = rating
                params[Const.KEY_USER_ID] = intent.getStringExtra("userID")
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@CallCompletedActivity).getString(MyPreferenceStore.PREF_ID)
                Log.e("aaa", " Params:${params.filterKeys { it != "app_key" }}")
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(webHitRequest)
    }

    /* WS for report */
    private fun wsReport() {
        // The server's message is shown as a toast on both success and failure, and "Try again" is
        // shown for any other status.
        val webHitRequest = object : StringRequest(Request.Method.POST, Const.URL_REPORT,
                Response.Listener { response ->
                    try {
                        progress(2)
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            val status: String = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                            val message: String = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                            if (status == Const.KEY_SUCCESS) {
                                showToast(message)
                            } else if (status == Const.KEY_FAILURE) {
                                showToast(message)

                            } else {
                                showToast("Try again")

                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { volleyError ->
            Toast.makeText(this, volleyError.message, Toast.LENGTH_LONG).show()
            progress(2)
        }) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                // The message sent is always the fixed text "reported"; the user gives no reason.
                params[Const.KEY_MESSAGE] = "reported"
                params[Const.KEY_USER_ID] = intent.getStringExtra("userID")
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@CallCompletedActivity).getString(MyPreferenceStore.PREF_ID)
                Log.e("aaa", " Params:${params.filterKeys { it != "app_key" }}")
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(webHitRequest)
    }

    /* PROGRESS VALUE*/
    fun progress(value: Int) {
        if (value == 1) {
            progressBar.visibility = View.VISIBLE
            layoutProgress.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
            layoutProgress.visibility = View.GONE
        }
    }

    /* ERROR LAYOUT */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag == "server") {
            tvMsg.text = msg
            layoutProgress.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            imgError.setBackgroundResource(R.drawable.ic_no_device_added)
        } else if (flag == "internal") {
            tvMsg.text = msg
            imgError.setBackgroundResource(R.drawable.ic_server_error)
            layoutProgress.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            tvActionButtonError.visibility = View.VISIBLE
            tvActionButtonError.text = actionbutttonTxt
            // Re-checks connectivity before calling onInitializations, so a Retry tapped while
            // still offline shows this same screen again. Each call replaces the previous
            // listener.
            tvActionButtonError.setOnClickListener {
                isConnected(com.prilaza.network.ConnectivityReceiverNetwork.isConnected(this))
                onInitializations()
            }
        } else {
            // tvMsg and the error icon are left untouched here because the overlay becomes
            // invisible.
            layoutProgress.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun dialogRating() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_rate, null)
        builder.setView(view)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        val tvRatingScale = view.findViewById<TextView>(R.id.tvRatingScale)
        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)
        val submitText = view.findViewById<TextView>(R.id.tvButton)
        val closeImage = view.findViewById<ImageView>(R.id.imgClose)
        // Starts at "0" and is updated by the bar listener, so submit sends the last value the bar
        // reported.
        var rating = "0"
        // Only whole-star values get a label, for example 3.0 shows "Good"; zero or any fractional
        // value clears the label.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, _, _ ->
            val stars = ratingBar.rating
            if (stars == 1.0f) {
                tvRatingScale.text = "Very bad"
            } else if (stars == 2.0f) {
                tvRatingScale.text = "Need some improvement"
            } else if (stars == 3.0f) {
                tvRatingScale.text = "Good"
            } else if (stars == 4.0f) {
                tvRatingScale.text = "Great"
            } else if (stars == 5.0f) {
                tvRatingScale.text = "Awesome. I love her"
            } else {
                tvRatingScale.text = ""
            }
            rating=ratingBar.rating.toString()
        }
        closeImage.setOnClickListener { alertDialog.dismiss() }
        submitText.setOnClickListener {
            // Submitting with zero stars only shows a toast and keeps the dialog open. Otherwise
            // the rating is sent and the dialog closes without waiting for the server's reply.
            if (ratingBar.rating == 0.0f)
                showToast("Please rate her")
            else {
                wsSaveRate(rating)
                alertDialog.dismiss()
            }
        }
        alertDialog.show()
    }
}
