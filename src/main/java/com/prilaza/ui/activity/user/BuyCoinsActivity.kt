/*
 * Lists coin plans fetched from the server, takes payment for a chosen plan through Razorpay
 * Checkout, then confirms the order with the server and shows the wallet balance. onCreate starts
 * wsCoins, and a successful wsCoins renders the grid and calls wsWalletBalance. A plan click runs
 * itemOnCLickArv, which stores itemId and amountPaid and opens checkout through startPayment.
 * Razorpay then calls onPaymentSuccess or onPaymentError on this activity. On success,
 * wsOrderConfirm sends the stored fields and refreshes the balance. Because of this, both fields
 * must be set by a click before any payment result arrives.
 */
package com.prilaza.ui.activity.user

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.bigbasket.BaseActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.prilaza.R
import com.prilaza.adapter.BuyCoinsListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.custom.GridSpacingItemDecoration
import com.prilaza.model.ResponseCoinPlanListDTO
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.activity_buy_coins.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the adapter's click callback so plan taps reach itemOnCLickArv, and
 * PaymentResultListener so Razorpay reports checkout results back to this activity.
 */
class BuyCoinsActivity : BaseActivity(), BuyCoinsListAdapter.ClickListener, PaymentResultListener {

    /**
     * Holds at most one element, because wsCoins clears it and then adds a single DTO parsed from
     * the whole response; the plans themselves sit inside that DTO.
     */
    var arrayListDiscoverPeopleList = ArrayList<ResponseCoinPlanListDTO>()
    private lateinit var mAdapter: BuyCoinsListAdapter

    val TAG = this.javaClass.name
    /**
     * Both fields stay empty until a plan is clicked, and wsOrderConfirm's request parameters read
     * them when that request is built.
     */
    var amountPaid: String = ""
    var itemId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_coins)
        wsCoins()
        setUpHeader()
        // Loads Razorpay checkout resources ahead of the first startPayment call.
        Checkout.preload(this)
    }

    override fun isConnected(networkStatus: Boolean) {
    }

    override fun onHandlerListener() {
    }

    override fun onInitializations() {
    }

    /**
     * The ids are saved before checkout opens, because the payment callback only carries
     * Razorpay's response and not which plan was bought.
     */
    override fun itemOnCLickArv(itemId: String, amount: String, pos: Int) {
        this.itemId = itemId
        amountPaid = amount
        startPayment(amount, "Buy coins", "pay now")
    }

    /**
     * Reloads the plans; wsCoins clears the list first, so refreshing does not stack duplicate
     * DTOs.
     */
    override fun onRefresh() {
        wsCoins()
    }

    /**
     * Builds a non-cancelable dialog from my_dialog, whose close icon and action text both dismiss
     * it; the action also shows a toast, and the name argument is not read.
     */
    private fun showCustomDialog(name: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.my_dialog, null)
        dialogBuilder.setView(dialogView)
        val alertDialog: AlertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)
        var tvAction = dialogView.findViewById<View>(R.id.tvAction) as TextView
        var imgClose = dialogView.findViewById<View>(R.id.imgClose) as ImageView
        imgClose!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })
        tvAction.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showToast("Please wait...\nMoving to payment gateway")
                alertDialog.dismiss()
            }

        })
        alertDialog.show()
    }

    /**
     * Fetches the coin plans with a form POST and drives the progress overlay and error layout
     * from the status field of the JSON reply.
     */
    private fun wsCoins() {
        arrayListDiscoverPeopleList.clear()
        progress(1)
        val jsonObjReq = object : StringRequest(Method.POST,
            Const.URL_BUY_COINS,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        // The overlay is hidden before parsing, so it also goes away when the body
                        // is not valid JSON.
                        progress(2)
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            //Parsing according to status
                            val status: String =
                                if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(
                                    Const.KEY_STATUS) else ""
                            val errorMessage =
                                if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(
                                    Const.KEY_MESSAGE) else ""
                            when (status) {
                                Const.KEY_SUCCESS -> {
                                    // The "no" flag matches neither named branch of errorLayout,
                                    // so it only hides layoutProgress.
                                    errorLayout("no", errorMessage, "")
                                    // The default instance is replaced at once by the Gson result
                                    // parsed from the full response string.
                                    var responseCoinPlanListDTO: ResponseCoinPlanListDTO =
                                        ResponseCoinPlanListDTO()
                                    responseCoinPlanListDTO =
                                        Gson().fromJson(response,
                                            ResponseCoinPlanListDTO::class.java)
                                    arrayListDiscoverPeopleList.add(responseCoinPlanListDTO)
                                     setToView(arrayListDiscoverPeopleList)
                                    // The balance is requested only after the plans load
                                    // successfully, so a failed plan fetch leaves tvTotalCoins
                                    // untouched.
                                    wsWalletBalance()
                                }
                                Const.KEY_FAILURE -> {
                                    errorLayout("server", errorMessage, "")
                                }
                                else -> {
                                    errorLayout("internal", "Try Again", "Retry")
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    // Shows the Volley error text and hides the overlay; the list stays empty
                    // because it was cleared before the request.
                    Toast.makeText(this@BuyCoinsActivity, error!!.message, Toast.LENGTH_LONG).show()
                    progress(2)
                }
            }) {
            // Sends app_key and the stored user id as form fields; the !! throws if no id was
            // saved in preferences.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params.put("app_key", Const.AUTHENTICATION_TOKEN)
                params.put(
                    Const.KEY_ID,
                    MyPreferenceStore.getPreference(this@BuyCoinsActivity)
                        .getString(MyPreferenceStore.PREF_ID)!!
                )
                // Logs only the parameter names, not their values.
                Log.e("", "hostlist Params:" + params.keys)
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(jsonObjReq)
    }

    fun setUpHeader() {
        toolbarHeader.setTitle("Coins")
        toolbarHeader.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                overridePendingTransition(R.anim.right_in, R.anim.right_out)
            }
        })
    }

    /**
     * Sets a two-column grid with 20 spacing and binds a new adapter each time plans load.
     */
    private fun setToView(arrayListDiscoverPeopleList: ArrayList<ResponseCoinPlanListDTO>) {
        recycler_view.setHasFixedSize(true)
        recycler_view.setLayoutManager(GridLayoutManager(this@BuyCoinsActivity, 2))
        recycler_view.addItemDecoration(GridSpacingItemDecoration(2,
            20,
            false))
        mAdapter = BuyCoinsListAdapter(this@BuyCoinsActivity, arrayListDiscoverPeopleList)
        recycler_view.setAdapter(mAdapter)

        // Shows "0" until the wsWalletBalance response overwrites it.
        tvTotalCoins.setText("0")
        // Routes plan taps from the adapter to itemOnCLickArv.
        mAdapter?.setClickListenerArv(this)
    }

    /**
     * A value of 1 shows the spinner and overlay, and any other value hides both; errorLayout
     * reuses the same layoutProgress container.
     */
    fun progress(i: Int) {
        if (i == 1) {
            progressBar.setVisibility(View.VISIBLE)
            layoutProgress.setVisibility(View.VISIBLE)
        } else {
            progressBar.setVisibility(View.GONE)
            layoutProgress.setVisibility(View.GONE)
        }
    }

    /**
     * "server" shows the message with one icon, while "internal" shows the message with another
     * icon plus the action button text. Any other flag hides the whole layout.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag.equals("server")) {
            tvMsg.setText(msg)
            layoutProgress.setVisibility(View.VISIBLE)
            imgError.setBackgroundResource(R.drawable.ic_no_device_added)

        } else if (flag.equals("internal")) {
            tvMsg.setText(msg)
            imgError.setBackgroundResource(R.drawable.ic_server_error)
            layoutProgress.setVisibility(View.VISIBLE)
            tvActionButtonError.setVisibility(View.VISIBLE)
            tvActionButtonError.setText(actionbutttonTxt)
            tvActionButtonError.setOnClickListener(View.OnClickListener {
            })
        } else {
            layoutProgress.setVisibility(View.GONE)
        }
    }

    /**
     * Reports a completed Razorpay payment to the server. The payment id is sent as both txn_id
     * and json_response, and status is always "success" because only onPaymentSuccess calls this.
     */
    private fun wsOrderConfirm(paymentId: String) {
        // Uses showProgress and hideProgress rather than progress(), so the overlay used by
        // wsCoins is not involved here.
        showProgress("Please wait..\nDo not press home or back button")
        val jsonObjReq = object : StringRequest(Method.POST,
            Const.URL_ORDER_CONFRIMATION,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        hideProgress()
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            //Parsing according to status
                            val status: String =
                                if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(
                                    Const.KEY_STATUS) else ""
                            val errorMessage =
                                if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(
                                    Const.KEY_MESSAGE) else ""
                            when (status) {
                                Const.KEY_SUCCESS -> {
                                    // On success, shows the server message and refetches the
                                    // balance so the new coins appear; a failure status shows
                                    // nothing.
                                    showToast(errorMessage)
                                    wsWalletBalance()
                               }
                                Const.KEY_FAILURE -> {
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    Toast.makeText(this@BuyCoinsActivity, error!!.message, Toast.LENGTH_LONG).show()
                    hideProgress()
                }
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params.put("app_key", Const.AUTHENTICATION_TOKEN)
                params.put(
                    Const.KEY_ID,
                    MyPreferenceStore.getPreference(this@BuyCoinsActivity)
                        .getString(MyPreferenceStore.PREF_ID)!!
                )
                // These values come from the last plan click, stored by itemOnCLickArv.
                params.put("amount", amountPaid)
                params.put("item_id", itemId)
                params.put("json_response", paymentId)
                params.put("txn_id", paymentId)
                params.put("status", "success")
                params.put("payment_gatway", "razorpay")

                return params
            }
        }
        val instance = AppController.getInstance()
        instance?.addToRequestQueue(jsonObjReq)
    }

    /**
     * Fetches the user's coin balance and writes it into tvTotalCoins.
     */
    private fun wsWalletBalance() {
        val jsonObjReq = object : StringRequest(Method.POST,
            Const.URL_BUY_WALLET_BALANCE,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    try {
                        // Closes the dialog opened by wsOrderConfirm when this call follows a
                        // confirmation; the error path calls progress(2) instead.
                        hideProgress()
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            //Parsing according to status
                            val status: String =
                                if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(
                                    Const.KEY_STATUS) else ""
                            val errorMessage =
                                if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(
                                    Const.KEY_MESSAGE) else ""
                            when (status) {
                                Const.KEY_SUCCESS -> {
                                    // A success reply without a balance key sets the text view to
                                    // an empty string.
                                    val bal: String =
                                        if (jsonObject.has(Const.KEY_BALANCE)) jsonObject.getString(
                                            Const.KEY_BALANCE) else ""
                                    setWalletBalance(bal)
                                }
                                Const.KEY_FAILURE -> {
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    Toast.makeText(this@BuyCoinsActivity, error!!.message, Toast.LENGTH_LONG).show()
                    progress(2)
                }
            }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params.put("app_key", Const.AUTHENTICATION_TOKEN)
                params.put(
                    Const.KEY_ID,
                    MyPreferenceStore.getPreference(this@BuyCoinsActivity)
                        .getString(MyPreferenceStore.PREF_ID)!!
                )
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(jsonObjReq)
    }

    private fun setWalletBalance(balance: String?) {
        tvTotalCoins.setText(balance)
    }

    /**
     * Shows the Razorpay error code and response without contacting the server; itemId and
     * amountPaid keep their values until the next click.
     */
    override fun onPaymentError(code: Int, response: String?) {
        try {
            Toast.makeText(
                this, "Payment failed: $code $response", Toast.LENGTH_SHORT
            ).show()
            Log.e(TAG, "Exception in onPaymentError" + code + ", " + response)
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentError", e)
        }
    }

    /**
     * Razorpay passes the payment id here, and order confirmation starts before the toast; the !!
     * throws if that id is null.
     */
    override fun onPaymentSuccess(response: String?) {
        wsOrderConfirm(response!!)
        try {
            Toast.makeText(this, "Payment Successful: $response", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Exception in onPaymentSuccess", e)
        }
    }

    /**
     * Opens Razorpay checkout in INR for the given amount string. A non-numeric amount throws
     * NumberFormatException from toFloat before the try block.
     */
    fun startPayment(amount: String, name: String, des: String) {
        /**
         * Razorpay needs the current activity to open its checkout screen
         */
        val actvity: Activity = this
        // Amount is sent in the smallest currency unit
        val f: Float = 100 * amount.toFloat()
        val co = Checkout()

        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("description", des)
            options.put("currency", "INR")
            // The amount is in the smallest unit, so "49.5" becomes 100 × 49.5 = 4950.0 and goes
            // into the options as a float.
            options.put("amount", f)

            // Checkout needs this activity to open its screen, and its result comes back through
            // onPaymentSuccess or onPaymentError.
            co.open(actvity, options)
        } catch (e: Exception) {
            // Failures are only logged, so the user sees no message if checkout cannot open.
            Log.e(TAG, "Error in starting Razorpay Checkout", e)
        }
    }
}
