/*
 * Loads the logged-in user's payment history with a Volley POST and shows it in a RecyclerView, or
 * shows an error panel when the call fails or the server reports failure. onCreate inflates the
 * layout, starts the request through wsFollowing and then sets up the toolbar. The response
 * listener reads the status and message, then either passes a one-element list to setToView or
 * calls errorLayout with a flag string that picks the panel. internetStatus is written by
 * isConnected and read by the retry button, which starts a new request only when that flag is
 * true.
 */
package com.prilaza.ui.activity.user

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.adapter.PaymentHistoryListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponsePaymentHostoryDTO
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.activity_followers_list.*

import org.json.JSONException
import org.json.JSONObject

class PaymentHistoryListActivity : BaseActivity(), PaymentHistoryListAdapter.ClickListener {

    private lateinit var mAdapter: PaymentHistoryListAdapter
    /**
     * Starts false, so until isConnected reports true, Retry only shows the connectivity message
     * again.
     */
    var internetStatus = false
    var usrtype=MyPreferenceStore.getPreference(this@PaymentHistoryListActivity).getString(MyPreferenceStore.PREF_USER_TYPE);

    /**
     * After each successful load this holds at most one element, because wsFollowing clears it and
     * success adds the whole parsed response as a single DTO; the adapter receives this same list.
     */
    var arrayListFollowingList= ArrayList<ResponsePaymentHostoryDTO>()
    var TAG=javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers_list)
        wsFollowing()
        setUpHeader();
    }

    override fun onHandlerListener() {

    }

    override fun onInitializations() {
    }

    fun setUpHeader(){
        toolbarHeader.setTitle("Order History");
        toolbarHeader.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
                overridePendingTransition(R.anim.right_in, R.anim.right_out)
            }
        })
    }

    override fun isConnected(networkStatus: Boolean) {
        // Only stores the flag; regaining a connection does not start a request by itself.
        internetStatus=networkStatus;
    }


    private fun wsFollowing() {
        // Clearing first keeps a retry from adding a second DTO next to the old one.
        arrayListFollowingList.clear()
        showProgress("Please wait...")
        val stringRequest = object : StringRequest(Request.Method.POST, Const.URL_PAYMENT_HISTORY,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        // Hiding progress before parsing means the spinner goes away even when
                        // JSONObject throws; a JSONException is only printed, and the panel is
                        // left unchanged.
                        hideProgress()
                        // A null body only hides progress and shows nothing else.
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            var sta = ""
                            var msg = ""

                            if (jsonObject.has(Const.KEY_STATUS)) {
                                sta = jsonObject.getString(Const.KEY_STATUS)
                            }
                            if (jsonObject.has(Const.KEY_MESSAGE)) {
                                msg = jsonObject.getString(Const.KEY_MESSAGE)
                            }

                            // Any status other than success or failure, including a missing status
                            // key, falls to the last branch and offers Retry.
                            if (sta == Const.KEY_SUCCESS) {
                                // "no" matches neither flag in errorLayout, so the error panel and
                                // the progress bar are both hidden before the list is shown.
                                errorLayout("no", msg, "")
                                var m = ResponsePaymentHostoryDTO()
                                m =
                                    Gson().fromJson(response, ResponsePaymentHostoryDTO::class.java)
                                arrayListFollowingList.add(m)
                                setToView(arrayListFollowingList);
                            } else if (sta == Const.KEY_FAILURE) {
                                errorLayout("server", msg, "")
                            } else {
                                errorLayout("internal", "Try Again", "Retry")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) {
                    // Network and HTTP errors use the same internal panel with a Retry button.
                    errorLayout("internal", "Try Again", "Retry")
                    hideProgress()
                }
            }) {
            @Throws(AuthFailureError::class)
            protected override fun getParams(): Map<String, String> {
                var params = HashMap<String, String>()
                params.put("app_key", Const.AUTHENTICATION_TOKEN)
                params.put(Const.KEY_ID,MyPreferenceStore.getPreference(this@PaymentHistoryListActivity).getString(MyPreferenceStore.PREF_ID))
                Log.e("", "Params:" + params)
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }


    /**
     * Builds a new layout manager and adapter on every successful load instead of updating an
     * existing adapter.
     */
    private fun setToView(arrayListFollowingList: ArrayList<ResponsePaymentHostoryDTO>) {
        recycler_view.setHasFixedSize(true)
        val llm = LinearLayoutManager(this@PaymentHistoryListActivity, LinearLayoutManager.VERTICAL, false)
        recycler_view.setLayoutManager(llm)
        mAdapter = PaymentHistoryListAdapter(this@PaymentHistoryListActivity, arrayListFollowingList)
        recycler_view.setAdapter(mAdapter)
        // itemOnCLickArv has an empty body, so tapping a row does nothing.
        mAdapter.setClickListenerArv(this@PaymentHistoryListActivity)
    }

    override fun itemOnCLickArv(name: String, pos: Int) {

    }

    override fun onRefresh() {
    }

    /**
     * "server" shows the message with one icon and no button. "internal" shows another icon and a
     * wired action button. Any other flag hides the panel. The progress bar is hidden in every
     * case.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        progressBar.visibility = View.GONE
        if (flag == "server") {
            tvMsg.text = msg
            layoutProgress.visibility = View.VISIBLE
            imgError.setBackgroundResource(R.drawable.ic_no_device_added)
        } else     // IF ITS INTERNAL ERROR
            if (flag == "internal") {
                tvMsg.text = msg
                imgError.setBackgroundResource(R.drawable.ic_server_error)
                layoutProgress.visibility = View.VISIBLE
                tvActionButtonError.visibility = View.VISIBLE
                tvActionButtonError.text = actionbutttonTxt
                tvActionButtonError.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // For example, if isConnected last reported false, a tap only redraws the
                        // panel with the connectivity message and sends no request.
                        if (internetStatus) {
                            wsFollowing()
                        } else {
                            errorLayout(
                                "internal",
                                "Please check internet connectivity",
                                "Retry"
                            )
                        }
                    }
                })
            } else {
                layoutProgress.visibility = View.GONE
            }
    }

}
