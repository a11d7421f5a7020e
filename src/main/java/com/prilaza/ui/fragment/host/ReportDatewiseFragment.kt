/*
 * Shows a host's coin report for one day. It posts the chosen date, the stored user id and the
 * device identifier to the report endpoint, then fills the page's text views from the JSON reply.
 * The date starts as today in onActivityCreated, but only if internetStatus is already true. It
 * can be changed through a date picker opened from tvSelectDate, and both paths store it in date_n
 * before calling wsReportCycle. errorLayout switches one shared panel (layoutProgress) between
 * hidden, a server message and a retry state, and its retry button reuses date_n.
 */
package com.prilaza.ui.fragment.host

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class ReportDatewiseFragment: BaseFragment(), RankingPeopleListAdapter.ClickListener {
    /**
     * Set only by isConnected; it gates the automatic first load and the retry button, but not a
     * date picked by hand.
     */
    var internetStatus = false
    private var mAdapter: RankingPeopleListAdapter? = null
    private var mRelativeLayout: RelativeLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private  var mContext: Context? = null
    /**
     * Filled in onCreateView and sent as KEY_IMEI with every report request.
     */
    var mIMEI_NUMBER: String = ""
    var arrayListDiscoverPeopleList = java.util.ArrayList<ResponseHostListDTO>()
    /**
     * Read from preferences in onActivityCreated and sent as KEY_ID.
     */
    var userId: String = ""
    /**
     * Last requested date, always in yyyy-MM-dd form, so a retry asks for the same day.
     */
    var date_n: String = ""


    /**
     * The adapter's name argument is passed on as the "user_id" extra; pos is not used.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {
        val intent = Intent(mContext, UserProfileActivity::class.java)
        intent.putExtra("user_id",name)
        startActivity(intent)

    }

    override fun initializations() {

    }

    override fun getIds(view: View) {



    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        userId = MyPreferenceStore.getPreference(context!!)
            .getString(MyPreferenceStore.PREF_ID)
        // When internetStatus is false here, nothing loads until the user picks a date.
        if (internetStatus) {
            // Same yyyy-MM-dd shape that onDateSet builds by hand, so the server gets one format
            // from both paths.
            date_n = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
            requireView().findViewById<TextView>(R.id.tvSelectDate).text = date_n
            wsReportCycle(date_n)
        }
    }


    private fun dialogCalenderPopup() {
        // The picker always opens on the current day, not on date_n.
        val c = Calendar.getInstance()
        val yr = c[Calendar.YEAR]
        val mt = c[Calendar.MONTH]
        val dy = c[Calendar.DAY_OF_MONTH]
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker?,
                    yr: Int,
                    mt: Int,
                    dy: Int
                ) {
                    var dy = dy
                    var mt = mt
                    var strMonth: String
                    var strDate: String
                    // DatePicker months are zero-based, so mt 2 becomes 3 and is padded to "03"; a
                    // dy of 5 is padded to "05" the same way.
                    mt = mt + 1
                    if (mt < 10) {
                        strMonth = "0$mt"
                    } else {
                        strMonth = mt.toString() + ""
                    }
                    if (dy < 10) {
                        strDate = "0$dy"
                    } else {
                        strDate = dy.toString() + ""
                    }
                    requireView().findViewById<TextView>(R.id.tvSelectDate).text =
                        yr.toString() + "-" + strMonth + "-" + strDate
                    val dates: String = yr.toString() + "-" + strMonth + "-" + strDate
                    // Stored so the retry button in errorLayout re-requests this day.
                    date_n = dates

                    requireView().findViewById<TextView>(R.id.tvSelectDate).text =
                       dates
                    // Unlike the first load, this request is sent without checking internetStatus.
                    wsReportCycle(dates)

                }
            },
            yr,
            mt,
            dy
        )
        datePickerDialog.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_report_datewise_layout, container, false)
        mContext = activity
        // The !! throws if the helper returns null; getParams needs this value for every request.
        mIMEI_NUMBER = AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!


        return view
    }

    override fun onClick(v: View?) {
    }

    override fun handleListener() {
        // requireView throws if this runs before onCreateView has returned a view.
        requireView().findViewById<TextView>(R.id.tvSelectDate)
            .setOnClickListener { dialogCalenderPopup() }

        requireView().findViewById<ImageView>(R.id.imgAns)!!.setOnClickListener {
            startActivity(Intent(activity, AnswerRatePolicyActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.imgComp)!!.setOnClickListener {
            startActivity(Intent(activity, ComplaintsPolicyActivity::class.java))
        }
    }


    override fun isConnected(networkStatus: Boolean) {
        internetStatus = networkStatus
    }

    override fun onRefresh() {
    }

    private fun wsReportCycle(date: String) {
        arrayListDiscoverPeopleList.clear()
        // Matched by hideProgress in the response and error callbacks.
        showProgress("Please wait...")
        val strRequest: StringRequest = object : StringRequest(
            Method.POST, Const.URL_REPORT_DATE_WISE,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    // A reply that comes after the page's view is gone has nothing to show on.
                    if (view == null) return
                    try {
                        // Hidden first, so the spinner goes away whichever branch follows,
                        // including the JSONException path.
                        hideProgress()
                        // On a null body only the spinner is hidden; the panel and the figures
                        // stay as they were.
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObj = JSONObject(response)
                            var status = ""
                            var message = ""
                            // A missing key leaves status as "", which falls through to the final
                            // else and the retry panel.
                            if (jsonObj.has(Const.KEY_STATUS)) {
                                status = jsonObj.getString(Const.KEY_STATUS)
                            }
                            if (jsonObj.has(Const.KEY_MESSAGE)) {
                                message = jsonObj.getString(Const.KEY_MESSAGE)
                            }
                            if (status == Const.KEY_SUCCESS) {
                                // "no" reaches the else branch in errorLayout, which hides the
                                // panel so the figures can be seen.
                                errorLayout("no", message, "")
                                // optString returns "" for a missing field, so a partial reply
                                // blanks that view instead of throwing.
                                val coinFromGift = jsonObj.optString("coinFromGift")
                                val coinFromCall = jsonObj.optString("coinFromCall")
                                val total_coin = jsonObj.optString("total_coin")
                                val answer_rate = jsonObj.optString("answer_rate")
                                val total_complain = jsonObj.optString("total_complain")
                                val answer_rate_deduction = jsonObj.optString("answer_rate_deduction")
                                val complain_deduction = jsonObj.optString("complain_deduction")
                                val total_deduction = jsonObj.optString("total_deduction")
                                val final_coins = jsonObj.optString("final_coins")


                                requireView().findViewById<TextView>(R.id.tvCoinFromGift).text =coinFromGift
                                requireView().findViewById<TextView>(R.id.tvCoinFromCall).text = coinFromCall
                                requireView().findViewById<TextView>(R.id.tvTotal_coin).text = total_coin


                                // The deduction amounts go into tvAnswer_rate and tvTotalComplain;
                                // the raw rate and complaint count go into the headers below.
                                requireView().findViewById<TextView>(R.id.tvAnswer_rate).text = answer_rate_deduction
                                requireView().findViewById<TextView>(R.id.tvTotalComplain).text = complain_deduction
                                requireView().findViewById<TextView>(R.id.tvFinalCoin).text = final_coins
                                requireView().findViewById<TextView>(R.id.tvTotalDetection).text = total_deduction


                                // An answer_rate of "80" shows as "Answer Rate(80)".
                                requireView().findViewById<TextView>(R.id.tvAnswerRate).text = "Answer Rate" +"("+ answer_rate+")"
                                requireView().findViewById<TextView>(R.id.tvNoOfComplaints).text = "Complints"+"("+ total_complain+")"
                                // total_coin is shown twice, here and in tvTotal_coin.
                                requireView().findViewById<TextView>(R.id.tvNoOfCoins).text = total_coin


                            } else if (status == Const.KEY_FAILURE) {
                                errorLayout("server", message, "")
                            } else {
                                // Any other status, including an empty one, is treated as an
                                // internal error with a retry button.
                                errorLayout("internal", "Try Again", "Retry")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Malformed JSON gets the same retry state as an unknown status.
                        errorLayout("internal", "Try Again", "Retry")
                    }
                }
            },
            Response.ErrorListener {
                // Volley failures such as timeouts or HTTP errors show the retry panel, unless the
                // view is already gone.
                if (view == null) return@ErrorListener
                errorLayout("internal", "Try Again", "Retry")
                hideProgress()
            }) {
            // Volley calls this while building the POST body, which it sends form-encoded.
            protected override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                params.put("app_key", Const.AUTHENTICATION_TOKEN)
                params.put(Const.KEY_IMEI, mIMEI_NUMBER)
                params.put(Const.KEY_ID, userId)
                params.put(Const.KEY_DATE, date)




                // the app key is left out of the log
                Log.e("", "hostlist Params:" + (params - "app_key"))
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(strRequest)
    }

    //handle progress bar and error view

    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        // flag is matched by exact string; any value other than "server" or "internal" hides the
        // panel.
        if (flag == "server") {
            requireView().findViewById<TextView>(R.id.tvMsg).text = msg
            // layoutProgress is the shared panel that holds tvMsg, imgError and the action button.
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            // This branch leaves tvActionButtonError alone, so a retry button shown by an earlier
            // call keeps its last state.
            requireView().findViewById<ImageView>(R.id.imgError)
                .setBackgroundResource(R.drawable.ic_no_device_added)

        }
        // no internet connection ui
        else if (flag == "internal") {
            requireView().findViewById<TextView>(R.id.tvMsg).text = msg
            requireView().findViewById<ImageView>(R.id.imgError)
                .setBackgroundResource(R.drawable.ic_server_error)
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvActionButtonError).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.tvActionButtonError).text = actionbutttonTxt
            // Each call replaces the listener, so only one retry handler is ever attached.
            requireView().findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener {
                if (internetStatus) {
                    // Retries with date_n: the date picked last, or the one set in onActivityCreated.
                    wsReportCycle(date_n)

                } else {
                    // No request is sent; the panel only changes its message and stays in the
                    // retry state.
                    errorLayout("internal","Please check internet connectivity","Retry")
                }
            }


        } else {
            // Reached for "no" after a successful reply, and for any unknown flag.
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        }
    }


}
