/*
 * Lists the coin plans the server offers, takes a Razorpay payment for the chosen plan, and then
 * reports that payment back to the server. onCreate loads the plans with wsCoins, which parses the
 * whole reply with Gson into one ResponseVipCoinsDTO and passes it to setToView to build the list.
 * Tapping a plan calls itemOnCLickArv, which stores the plan id and amount in fields and opens
 * Razorpay Checkout through startPayment. Razorpay then calls onPaymentSuccess or onPaymentError.
 * On success, wsOrderConfirm posts the stored id and amount with the payment id, so both fields
 * must be set before checkout opens.
 */
package com.prilaza.ui.activity.user

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.bigbasket.BaseActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.prilaza.R
import com.prilaza.adapter.BuyVipCoinsListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseVipCoinsDTO
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.activity_vip_plan.*

import org.json.JSONException
import org.json.JSONObject

class BuyVipPlanActivity : BaseActivity(), BuyVipCoinsListAdapter.ClickListener,
    PaymentResultListener {

    private lateinit var mAdapter : BuyVipCoinsListAdapter
    /**
     * Holds at most one DTO, because wsCoins clears it before each load and then adds the single
     * parsed reply.
     */
    var arrayListDiscoverPeopleList: ArrayList<ResponseVipCoinsDTO> = ArrayList()
    override fun isConnected(networkStatus: Boolean) {

    }

    val TAG = javaClass.name
    /**
     * amountPaid and itemId start empty and are set only by itemOnCLickArv; wsOrderConfirm reads
     * them later when Volley builds the request parameters.
     */
    var amountPaid = ""
    var itemId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_plan)

        wsCoins()
        setUpHeader()

        // Preload payment resources
        Checkout.preload(this)
    }

    /**
     * Stores the tapped plan before payment starts, so the confirmation request can send it. The
     * amount string goes on unchanged to startPayment, which converts it to paise.
     */
    override fun itemOnCLickArv(id: String, amount: String, pos: Int) {
        itemId = id
        amountPaid = amount
        startPayment(amount, "Buy coins", "pay now")
    }

    override fun onHandlerListener() {

    }

    /**
     * Reloading is safe to repeat because wsCoins clears the list before adding the new reply.
     */
    override fun onRefresh() {
        wsCoins()
    }

    /**
     * Builds a dialog that cannot be cancelled; both the close icon and the OK button dismiss it,
     * and OK also shows a toast.
     */
    private fun showCustomDialog(name: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.my_dialog, null)
        dialogBuilder.setView(dialogView)

        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)

        val btnOk = dialogView.findViewById<View>(R.id.btn_ok) as TextView
        val imgClose: ImageView = dialogView.findViewById<View>(
            R.id.img_close
        ) as ImageView

        imgClose.setOnClickListener {
            alertDialog.dismiss()
        }
        btnOk.setOnClickListener {
            showToast("Please wait...\nMoving to payment gateway")
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Posts the app key and stored user id, then routes on the reply's status. KEY_SUCCESS calls
     * errorLayout("no") to hide the panel and builds the list. KEY_FAILURE shows the server
     * message with the "server" image. Any other value, including an absent status read as "",
     * shows "Try Again" with a Retry button.
     */
    private fun wsCoins() {
        arrayListDiscoverPeopleList.clear()
        progress(1)
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            Const.URL_VIP_BUY_COINS,
            Response.Listener<String?> { response ->
                try {
                    // Hides the spinner before parsing, so every parsed outcome starts with it
                    // cleared. A JSONException is only printed, which leaves neither the list nor
                    // an error panel shown.
                    progress(2)
                    if (response != null) {
                        Log.e(TAG, response.toString())
                        val jo = JSONObject(response)
                        val status = if (jo.has(Const.KEY_STATUS)) jo.getString(Const.KEY_STATUS) else ""
                        val message = if (jo.has(Const.KEY_MESSAGE)) jo.getString(Const.KEY_MESSAGE) else ""
                        if (status == Const.KEY_SUCCESS) {
                            errorLayout("no", message, "")
                            var responseProductDTO: ResponseVipCoinsDTO
                            responseProductDTO = ResponseVipCoinsDTO()
                            // Gson reads the same JSON body that carries status and message; the
                            // instance created just above is replaced.
                            responseProductDTO = Gson().fromJson(response, ResponseVipCoinsDTO::class.java)
                            arrayListDiscoverPeopleList.add(responseProductDTO)
                            setToView(arrayListDiscoverPeopleList)
                        }else if (status == Const.KEY_FAILURE) {
                            errorLayout("server", message, "")
                        } else {
                            errorLayout("internal", "Try Again", "Retry")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                Toast.makeText(this@BuyVipPlanActivity, volleyError.message, Toast.LENGTH_LONG)
                    .show()
                // A network error shows only a toast and clears the spinner; errorLayout is not
                // called.
                progress(2)
            }) {
            /**
             * Form parameters sent with the request
             * */
            protected override fun getParams(): MutableMap<String?, String?> {
                // Although named headers, this map is returned from getParams, so Volley sends it
                // as POST form fields.
                val headers =
                    HashMap<String?, String?>()
                headers["app_key"] = Const.AUTHENTICATION_TOKEN
                headers[Const.KEY_ID] = MyPreferenceStore.getPreference(
                    this@BuyVipPlanActivity
                ).getString(MyPreferenceStore.PREF_ID)
                Log.e("", "buy vip Params:$headers")
                return headers
            }
        }
        // The safe call queues the request only when getInstance returns an instance.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    fun setUpHeader() {
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener { v -> finish() }
    }

    /**
     * Creates a new adapter on every load, replacing the old one. The click listener is set on it
     * so that taps reach itemOnCLickArv.
     */
    private fun setToView(arrayListDiscoverPeopleList: ArrayList<ResponseVipCoinsDTO>) {
        recycler_view!!.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_view!!.layoutManager = layoutManager
        mAdapter = BuyVipCoinsListAdapter(this@BuyVipPlanActivity, arrayListDiscoverPeopleList)
        recycler_view!!.adapter = mAdapter
        mAdapter.setClickListenerArv(this@BuyVipPlanActivity)
    }

    /**
     * Flag 1 shows both the spinner and layoutProgress; any other value hides both.
     */
    fun progress(flag: Int) {
        when (flag) {
            1 -> {
                findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            }
            else -> {
                findViewById<View>(R.id.progressBar).visibility = View.GONE
                findViewById<View>(R.id.layoutProgress).visibility = View.GONE
            }
        }
    }

    /**
     * Both "server" and "internal" use layoutProgress as the error panel, each with its own image;
     * "internal" also shows the action button with the given text. Any other flag hides the panel.
     * progress(2) hides the same layout, so wsCoins has to call it before errorLayout, or the
     * error panel would be hidden again.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag == "server") {
            (findViewById<View>(R.id.tvMsg) as TextView).text = msg
            findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            findViewById<View>(R.id.imgError).setBackgroundResource(R.drawable.ic_no_device_added)
        } else if (flag == "internal") {
            (findViewById<View>(R.id.tvMsg) as TextView).text = msg
            findViewById<View>(R.id.imgError).setBackgroundResource(R.drawable.ic_server_error)
            findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            findViewById<View>(R.id.tvActionButtonError).visibility = View.VISIBLE
            (findViewById<View>(R.id.tvActionButtonError) as TextView).text = actionbutttonTxt
            findViewById<View>(R.id.tvActionButtonError).setOnClickListener { }
        } else {
            findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        }
    }


    /**
     * Inside getParams, response means this function's argument, the Razorpay payment id, not the
     * server reply that the listener lambda receives under the same name.
     */
    private fun wsOrderConfirm(response: String) {
        showProgress("Please wait..\nDo not press home or back button")
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST,
            Const.URL_ORDER_CONFRIMATION,
            Response.Listener<String?> { response ->
                try {
                    // Only a success status gives visible feedback (a toast); failure and unknown
                    // statuses just close the progress dialog.
                    hideProgress()
                    if (response != null) {
                        Log.e(TAG, response.toString())
                        val jo = JSONObject(response)
                        val status = if (jo.has(Const.KEY_STATUS)) jo.getString(Const.KEY_STATUS) else ""
                        val message = if (jo.has(Const.KEY_MESSAGE)) jo.getString(Const.KEY_MESSAGE) else ""
                        if (status == Const.KEY_SUCCESS) {
                            showToast(message)
                        }else if (status == Const.KEY_FAILURE) {
                        } else {
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                Toast.makeText(this@BuyVipPlanActivity, volleyError.message, Toast.LENGTH_LONG)
                    .show()
                hideProgress()
            }) {
            /**
             * Form parameters sent with the request
             * */
            protected override fun getParams(): MutableMap<String?, String?> {
                val headers =
                    HashMap<String?, String?>()
                headers["app_key"] = Const.AUTHENTICATION_TOKEN
                headers[Const.KEY_ID] = MyPreferenceStore.getPreference(
                    this@BuyVipPlanActivity
                ).getString(MyPreferenceStore.PREF_ID)
                // Sends the amount as the rupee string from the tapped plan, not the paise value
                // that was given to Checkout.
                headers["amount"] = amountPaid
                headers["item_id"] = itemId
                headers["json_response"] = response
                headers["txn_id"] = response
                headers["status"] = "success"
                headers["payment_gatway"] = "razorpay"
                return headers
            }
        }
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    override fun onInitializations() {

    }

    /**
     * The name of the function has to be
     * onPaymentSuccess
     * Wrap your code in try catch, as shown, to ensure that this method runs correctly
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?) {
        // The confirmation request is queued before the toast. A null id throws here, outside the
        // try block, before anything is sent.
        wsOrderConfirm(razorpayPaymentID!!)
        try {
            Toast.makeText(
                this,
                "Payment Successful: $razorpayPaymentID",
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentSuccess", e)
        }
    }

    /**
     * Converts the amount to paise as a Float, for example "499" gives 49900.0. A string that is
     * not a number throws from toFloat before the try block. Errors from building the options or
     * opening Checkout are only logged.
     */
    fun startPayment(amount: String, name: String, des: String) {
        // Amount in paise
        val amt: Float = (amount.toFloat() * 100)
        /*
        *  You need to pass current activity in order to let Razorpay create CheckoutActivity
        */
        val activity: Activity = this
        // A new Checkout instance is made for each payment; it opens on this activity, which
        // receives the result through PaymentResultListener.
        val co = Checkout()
        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("description", des)
            options.put("currency", "INR")
            options.put("amount", amt)

            co.open(activity, options)
        } catch (e: Exception) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e)
        }
    }

    /**
     * The name of the function has to be
     * onPaymentError
     * Wrap your code in try catch, as shown, to ensure that this method runs correctly
     */
    override fun onPaymentError(errorCode: Int, response: String?) {
        // Shows and logs the error code and text only; no confirmation request is sent, and itemId
        // and amountPaid keep their values until the next tap.
        try {
            Toast.makeText(
                this, "Payment failed: $errorCode $response",
                Toast.LENGTH_SHORT
            ).show()
            Log.e(TAG, "Exception in onPaymentError$errorCode, $response")
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentError", e)
        }
    }

}
