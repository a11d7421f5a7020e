/*
 * Shows the signed-in account's video call history in a RecyclerView, with an overlay for errors
 * and retry. onCreateView reads the user type and device IMEI. Then onActivityCreated, if
 * isConnected last reported a connection, posts through WsVideoCallHistoryRequest to either the
 * host or the user endpoint. The JSON reply is checked for its status field, mapped whole into one
 * ResponseVideoCallHistoryDTO by Gson and handed to a new VideoCallsHistoryListAdapter, whose item
 * clicks open the other party's profile. errorLayout shows or hides the overlay and wires its
 * action button back to the same request, so userType must be set by onCreateView before any
 * request or click.
 */
package com.prilaza.ui.fragment.common_fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.rentemex.doctor.BaseFragment
import com.prilaza.R
import com.prilaza.adapter.VideoCallsHistoryListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseVideoCallHistoryDTO
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.ui.activity.user.HostProfileActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import org.json.JSONException
import org.json.JSONObject

class VideoCallHistroyFragment : BaseFragment(), VideoCallsHistoryListAdapter.ClickListener {
    private lateinit var mAdapter: VideoCallsHistoryListAdapter
    /**
     * Written only by isConnected; it is read before the first request and again on each retry
     * click, so it reflects the last reported state, not a fresh check.
     */
    var internetStatus: Boolean = false
    private var mContext: Context? = null
    /**
     * lateinit, assigned in onCreateView; onActivityCreated, the retry button and item clicks all
     * read it and would throw if onCreateView had not run.
     */
    private lateinit var userType: String
    var mIMEI_NUMBER = ""
    var userId = ""


    /**
     * Cleared at the start of every request, so a retry does not stack old results; after a
     * success it holds exactly one DTO.
     */
    var arrayListFollowingList = ArrayList<ResponseVideoCallHistoryDTO>()


    override fun initializations() {}

    override fun handleListener() {}

    override fun isConnected(networkStatus: Boolean) {
        this.internetStatus = networkStatus
    }

    override fun onRefresh() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_video_call_history_pyment, container, false)
        mContext = activity
        userType = MyPreferenceStore.getPreference(mContext!!)
            .getString(MyPreferenceStore.PREF_USER_TYPE)
        // The !! throws a NullPointerException if the helper returns null, which stops the view
        // from being created.
        mIMEI_NUMBER = AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!

        createId(view)
        return view

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        userId = MyPreferenceStore.getPreference(context!!)
            .getString(MyPreferenceStore.PREF_ID)

        if (internetStatus) {
            wsVideoCallHistory(userType)
        } else {
            errorLayout("internal", "Please check internet connectivity", "Retry")
        }

    }

    private fun wsVideoCallHistory(userType: String) {
        var url: String = ""
        // equals is case-sensitive, so only the exact text "host" picks the host URL; "Host" or an
        // empty preference falls through to the user URL.
        if (userType.equals("host")) {
            url = Const.URL_CALL_HISTORY_HOST
        } else {
            url = Const.URL_HISTORY_FOR_USER
        }
        // The list is emptied before the reply arrives, while the adapter from a previous call
        // still references it.
        arrayListFollowingList.clear()

        showProgress("Please wait...")

        //1. Create a StringRequest.
        val request = WsVideoCallHistoryRequest(
            this,
            url,
            Request.Method.POST, url,
            Response.Listener { response ->
                // A reply that comes after the page's view is gone has nothing to show on.
                if (view == null) return@Listener
                try {
                    // The spinner is hidden first, so it goes away whatever the status turns out
                    // to be.
                    hideProgress()

                    if (response != null) {
                        Log.e(TAG, response.toString())
                        val obj = JSONObject(response)
                        val status =
                            if (obj.has(Const.KEY_STATUS)) obj.getString(Const.KEY_STATUS) else ""
                        val message =
                            if (obj.has(Const.KEY_MESSAGE)) obj.getString(Const.KEY_MESSAGE) else ""
                        // Passing the flag "no" matches neither branch in errorLayout, so it falls
                        // to the last branch and hides the overlay before the list is shown.
                        if (status.equals(Const.KEY_SUCCESS)) {
                            errorLayout("no", message, "")
                            val videocallHistorylistDTO: ResponseVideoCallHistoryDTO =
                                ResponseVideoCallHistoryDTO()

                            val gson = Gson()
                            // The whole response body maps into a single DTO rather than one per
                            // call, so the adapter always gets a one-element list; the empty DTO
                            // built just above is not used.
                            val videocallHistorylist =
                                gson.fromJson<ResponseVideoCallHistoryDTO>(
                                    response,
                                    ResponseVideoCallHistoryDTO::class.java
                                )

                            arrayListFollowingList.add(videocallHistorylist)

                            setToView(arrayListFollowingList)


                        } else if (status.equals(Const.KEY_FAILURE)) {


                            // Shows the server's message with its own image but leaves the action
                            // button as a previous call left it.
                            errorLayout("server", message, "")

                        } else {

                            errorLayout("internal", "Try Again", "Retry")

                        }
                    }
                } catch (e: JSONException) {
                    // Only JSONException is caught here; on a malformed reply the spinner is
                    // already hidden and the overlay is left unchanged.
                    e.printStackTrace()
                }
            }, Response.ErrorListener { volleyError ->
                if (view == null) return@ErrorListener
                // Any Volley failure, such as a timeout or an HTTP error, shows the same retry
                // overlay.
                errorLayout("internal", "Try Again", "Retry")

                hideProgress()
            })

        //3. Add the request to the RequestQueue.
        AppController.getInstance()?.addToRequestQueue(request)

    }


    /**
     * Looks up the same recycler_view three times, and each call builds a new adapter that
     * replaces the previous one.
     */
    private fun setToView(arrayListFollowingList: ArrayList<ResponseVideoCallHistoryDTO>) {

        val mRecyclerView = requireView().findViewById(R.id.recycler_view) as RecyclerView
        mRecyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        val recyclerView = requireView().findViewById(R.id.recycler_view) as RecyclerView

        recyclerView.setLayoutManager(mLayoutManager)
        mAdapter = VideoCallsHistoryListAdapter(getContext()!!, arrayListFollowingList)
        val recycler_view = requireView().findViewById(R.id.recycler_view) as RecyclerView

        recycler_view.setAdapter(mAdapter)
        // The click listener is set after the adapter is attached, so item clicks reach
        // itemOnCLickArv on this fragment.
        mAdapter.setClickListenerArv(this)

    }

    /**
     * name is passed on as the user_id extra: a user opens HostProfileActivity and a host opens
     * UserProfileActivity.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {
        val intent: Intent

        if (!userType.equals("host")) {
            intent = Intent(mContext, HostProfileActivity::class.java)
            intent.putExtra("user_id", name)
            startActivity(intent)
        } else {
            intent = Intent(mContext, UserProfileActivity::class.java)
            intent.putExtra("user_id", name)
            startActivity(intent)
        }

    }


    override fun onClick(v: View) {}
    private fun createId(view: View) {}
    override fun getIds(view: View) {}


    /**
     * flag "server" shows the message with the no-device image, "internal" shows the message, the
     * server-error image and a retry button, and any other flag hides the overlay; requireView
     * throws if the view is gone.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {

        if (flag.equals("server")) {
            requireView().findViewById<TextView>(R.id.tvMsg).text = msg
            requireView().findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_no_device_added)

        } else if (flag.equals("internal")) {
            requireView().findViewById<TextView>(R.id.tvMsg).text = msg
            requireView().findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_server_error)
            requireView().findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvActionButtonError).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tvActionButtonError).text =
                actionbutttonTxt

            // The listener is set again on every "internal" call. A click re-checks internetStatus
            // and either repeats the request or shows this same overlay again.
            requireView().findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener {

                if (internetStatus) {
                    wsVideoCallHistory(userType)
                } else {
                    errorLayout("internal", "Please check internet connectivity", "Retry")

                }
            }
        } else {
            requireView().findViewById<View>(R.id.layoutProgress).setVisibility(View.GONE)

        }
    }
}
