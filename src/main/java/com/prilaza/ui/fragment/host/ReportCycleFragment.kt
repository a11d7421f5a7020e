/*
 * Shows a host's report cycle, a summary of coins and deductions fetched from the server in one
 * POST request. When the activity is created, the fragment reads the stored user id. If
 * isConnected has already set internetStatus to true, it calls wsReportCycle; otherwise it shows
 * the error layout. The JSON reply either fills the summary text views or goes to errorLayout,
 * which drives one overlay for the error and hidden states. Retry buttons in that overlay call
 * wsReportCycle again, so the request can repeat any number of times.
 */
package com.prilaza.ui.fragment.host

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.rentemex.doctor.BaseFragment
import com.prilaza.R
import com.prilaza.adapter.RankingPeopleListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseHostListDTO
import com.prilaza.ui.activity.host.AnswerRatePolicyActivity
import com.prilaza.ui.activity.host.ComplaintsPolicyActivity
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.fragment_report_cycle_layout.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Also receives row clicks as a RankingPeopleListAdapter.ClickListener and opens a profile for the
 * clicked id.
 */
class ReportCycleFragment : BaseFragment(), RankingPeopleListAdapter.ClickListener {
    private var mContext: Context? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: RankingPeopleListAdapter? = null
    private var mRelativeLayout: RelativeLayout? = null

    /**
     * Starts false, so until isConnected reports a connection, the first load and every Retry show
     * the connectivity message instead of sending the request.
     */
    var internetStatus: Boolean = false
    /**
     * Filled in onCreateView and sent with each request under Const.KEY_IMEI.
     */
    var mIMEI_NUMBER: String = ""
    /**
     * Emptied at the start of each request; nothing in this fragment adds to it.
     */
    var arrayListDiscoverPeopleList =
        java.util.ArrayList<ResponseHostListDTO>()
/**
 * Read from preferences in onActivityCreated, before the first request, and sent under
 * Const.KEY_ID.
 */
var userId: String = ""
    override fun getIds(view: View) {
    }

    override fun initializations() {

    }

    /**
     * The first argument is passed on as the user_id extra; pos is not used.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {
        var intent = Intent(mContext, UserProfileActivity::class.java)
        intent.putExtra("user_id", name)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
         // context!! throws if the fragment is no longer attached. The id loaded here is what
         // getParams later sends.
         userId = MyPreferenceStore.getPreference(context!!).getString(MyPreferenceStore.PREF_ID)

        if (internetStatus)
            wsReportCycle()
        else
            errorLayout("internal", "Please check internet connectivity", "Retry")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_report_cycle_layout, container, false)
        mContext = activity
        // The !! throws if the helper returns null, so creating the view fails instead of going on
        // without a value.
        mIMEI_NUMBER = AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!
        createId(view)
        return view
    }

    override fun handleListener() {
        imgAns!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(activity, AnswerRatePolicyActivity::class.java))
            }
        })
        imgComp!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(activity, ComplaintsPolicyActivity::class.java))
            }
        })
    }

    override fun isConnected(networkStatus: Boolean) {
        internetStatus = networkStatus
    }

    private fun createId(v: View) {}
    override fun onClick(v: View) {
    }

    override fun onRefresh() {
    }


    private fun wsReportCycle() {
        arrayListDiscoverPeopleList.clear()
        // Both outcomes hide this again: onResponse hides it before parsing, and the error
        // listener hides it after drawing the error overlay.
        showProgress("Please wait...")
        var mStringRequest = object : StringRequest(Request.Method.POST, Const.URL_REPORT_CYCLE, object : Response.Listener<String> {
            override fun onResponse(s: String?) {
                // A reply that comes after the page's view is gone has nothing to show on.
                if (view == null) return
                try {
                    hideProgress()
                    // A null body leaves the screen unchanged apart from the progress being
                    // hidden.
                    if (s != null) {
                        Log.e(TAG, s.toString())
                        val jsonObject = JSONObject(s)
                        // A missing status or message becomes an empty string. An empty status
                        // matches neither constant and ends in the final else with Try Again and
                        // Retry.
                        var status =
                            if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                        var message =
                            if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""

                        if (status == Const.KEY_SUCCESS) {
                            // The flag "no" takes errorLayout's last branch, which hides the
                            // overlay so the summary is visible.
                            errorLayout("no", message, "")
                            // optString gives an empty string for any missing key, so the matching
                            // view is left blank rather than failing.
                            var coinFromGift= jsonObject.optString("coinFromGift")
                            var coinFromCall= jsonObject.optString("coinFromCall")
                            var total_coin= jsonObject.optString("total_coin")
                            var answer_rate= jsonObject.optString("answer_rate")
                            var total_complain= jsonObject.optString("total_complain")
                            var answer_rate_deduction= jsonObject.optString("answer_rate_deduction")
                            var complain_deduction= jsonObject.optString("complain_deduction")
                            var total_deduction= jsonObject.optString("total_deduction")
                            var final_coins= jsonObject.optString("final_coins")


                            tvCoinFromGift.text=coinFromGift
                            tvCoinFromCall.text=coinFromCall
                            tvTotal_coin.text=total_coin
                            // The two deduction rows show deduction amounts, while the raw answer
                            // rate and complaint count go into the labels below. For an
                            // answer_rate of 85, the label reads Answer Rate(85).
                            tvAnswer_rate.text=answer_rate_deduction
                            tvTotalComplain.text=complain_deduction
                            tvFinalCoin.text=final_coins
                            tvTotalDetection.text=total_deduction
                            tvAnswerRate.text="Answer Rate("+answer_rate+")"
                            tvNoOfComplaints.text="Complints("+total_complain+")"
                            tvNoOfCoins.text=total_coin


                        } else if (status == Const.KEY_FAILURE) {
                            errorLayout("server", message, "")
                        } else {
                            errorLayout("internal", "Try Again", "Retry")
                        }

                    }
                } catch (e: JSONException) {
                    // A body that is not the expected JSON offers Retry, as a failed request does.
                    e.printStackTrace()
                    errorLayout("internal", "Try Again", "Retry")
                }

            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                if (view == null) return
                errorLayout("internal", "Try Again", "Retry")
                hideProgress()
            }
        }) {
            // Volley sends these three pairs as the form body of the POST, so userId and
            // mIMEI_NUMBER must be set before the request goes out.
            override fun getParams(): Map<String, String>? {
                var params = HashMap<String, String>()
                params.put("app_key", Const.AUTHENTICATION_TOKEN)
                params.put(Const.KEY_IMEI, mIMEI_NUMBER)
                params.put(Const.KEY_ID, userId)
                // The app key is left out of the log
                Log.e("", "hostlist Params:" + (params - "app_key"))
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(mStringRequest)
    }

    /**
     * The flag picks the overlay state. "server" shows the message with the no-device image and no
     * action button. "internal" shows the server-error image and a button whose click retries. Any
     * other flag, such as "no", hides the overlay. actionbutttonTxt is only used for "internal".
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag.equals("server")) {
            tvMsg.text = msg
            layoutProgress.visibility = View.VISIBLE
            imgError.setBackgroundResource(R.drawable.ic_no_device_added)
        } else if (flag.equals("internal")) {
            tvMsg.text = msg
            imgError.setBackgroundResource(R.drawable.ic_server_error)
            layoutProgress.visibility = View.VISIBLE
            tvActionButtonError.visibility = View.VISIBLE
            tvActionButtonError.text = actionbutttonTxt
            // Setting a listener replaces the previous one, so repeated calls leave a single retry
            // per click. The click rechecks internetStatus the same way onActivityCreated does.
            tvActionButtonError.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (internetStatus)
                        wsReportCycle()
                    else
                        errorLayout("internal", "Please check internet connectivity", "Retry")
                }

            })
        } else {
            // Only the overlay's visibility changes here; the message, image and button keep their
            // last values until the next error call.
            layoutProgress.visibility = View.GONE
        }
    }
}
