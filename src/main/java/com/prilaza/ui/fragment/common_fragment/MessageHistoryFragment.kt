/*
 * Shows the user's message list and keeps it fresh by polling a server endpoint. onCreateView
 * binds the views and reads the device id and user type, and initializations attaches a
 * MessageListAdapter to arrayListDiscoverPeopleList. onResume reads the user id and, when
 * internetStatus is true, starts a Handler loop that calls wsMessageHistory about once a second;
 * onPause and onStop remove it. Each successful reply replaces the list contents with one parsed
 * ResponseMessagesDTO and notifies the adapter, while errorLayout shows or hides an error panel
 * depending on the reply status. itemOnCLickArv opens MessageChatActivity with fields from that
 * DTO's messages.
 */
package com.prilaza.ui.fragment.common_fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.rentemex.doctor.BaseFragment
import com.prilaza.R
import com.prilaza.adapter.MessageListAdapter
import com.prilaza.api.Const
import com.prilaza.model.ResponseMessagesDTO
import com.prilaza.ui.activity.common_ui.MessageChatActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class MessageHistoryFragment : BaseFragment(),MessageListAdapter.ClickListener {
    private var mContext: Context? = null

    private var mRelativeLayout: RelativeLayout? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Set only through isConnected. It gates polling, the first fetch in onResume and the retry
     * button.
     */
    var internetStatus: Boolean = false
    private var mAdapter: MessageListAdapter? = null
    var queue: RequestQueue? = null
    lateinit var stringRequest: StringRequest
    var mIMEI_NUMBER: String = ""
    /**
     * Holds at most one ResponseMessagesDTO after a reply, because each successful reply clears it
     * before adding.
     */
    var arrayListDiscoverPeopleList = ArrayList<ResponseMessagesDTO>()
    /**
     * True from view creation until the first reply reaches the listener, so only that first fetch
     * shows the progress dialog.
     */
    var isFirstTimeRun: Boolean = false
    var userId = ""
    var userType: String = ""


    /**
     * pos indexes the messages of the first stored response only. The list is cleared when each
     * successful response arrives, so this reads whatever that response added.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {
        val intent = Intent(activity, MessageChatActivity::class.java)
        // name is sent as the chat partner's id. The other extras are read with !! and throw if
        // the DTO lacks them.
        intent.putExtra("userID", name)

        intent.putExtra("name", arrayListDiscoverPeopleList.get(0).messages!!.get(pos).name!!)
        intent.putExtra("onlineStatusForChat", "Online")


        intent.putExtra("image", arrayListDiscoverPeopleList.get(0).messages!!.get(pos).image!!)

        intent.putExtra("HOST_ID", arrayListDiscoverPeopleList.get(0).messages!!.get(pos).hostId!!)

        startActivity(intent)
    }

    /**
     * Handler() binds to the Looper of the thread that builds the fragment, so runnable and every
     * fetch it starts run on that thread.
     */
    var handler: Handler = Handler()

    // Polls the message history every second while connected
    var runnable = object : Runnable {
        // Reschedules itself even when offline, so polling picks up again once isConnected reports
        // true. Only the removeCallbacks in onPause (or onStop) ends the loop.
        override fun run() {
            if (internetStatus) {
                wsMessageHistory()
            }

            handler.postDelayed(this, 1000)
        }

    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, because getParams sends userId with every poll.
        userId =
            MyPreferenceStore.getPreference(context!!)
                .getString(MyPreferenceStore.PREF_ID)

        // When offline here nothing is posted, so the loop does not start; only the retry button
        // or a later resume fetches.
        if (internetStatus) {


            // One fetch now, then the loop repeats every 1000 ms until onPause removes it.
            handler.postDelayed(runnable, 1000)
            wsMessageHistory()
        } else {
            errorLayout("internal", "Please check internet connectivity", "Retry")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_message_history, container, false)
        mContext = activity
        isFirstTimeRun = true
        // The !! makes view creation throw if AppHelper returns no device id. The value is sent
        // with every request.
        mIMEI_NUMBER =
            AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!
        mRelativeLayout = view.findViewById(R.id.rl) as RelativeLayout
        mRecyclerView = view.findViewById(R.id.recylerview) as RecyclerView
        userType =
            MyPreferenceStore.getPreference(mContext!!).getString(MyPreferenceStore.PREF_USER_TYPE)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

    }

    override fun initializations() {

        // The adapter is given the same list that wsMessageHistory clears and refills. setToView
        // then only has to notify it.
        mRecyclerView!!.setHasFixedSize(true)
        val layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mRecyclerView!!.layoutManager = layoutManager
        mAdapter =
            context?.let { MessageListAdapter(it, arrayListDiscoverPeopleList, "female") }
        mRecyclerView!!.adapter = mAdapter
        mAdapter?.setClickListenerArv(this)

    }

    override fun isConnected(networkStatus: Boolean) {


        internetStatus = networkStatus
    }

    override fun getIds(view: View) {


    }

    override fun handleListener() {

    }

    override fun onPause() {
        super.onPause()
        // Removes every pending post of runnable, which ends the loop. Calling it again in onStop
        // does nothing if it is already removed.
        handler.removeCallbacks(runnable)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(runnable)
    }

    override fun onClick(p0: View?) {

    }

    override fun onRefresh() {
    }

    private fun wsMessageHistory() {
        // The progress shown here is hidden either by the first reply or by the error listener.
        // The error path leaves isFirstTimeRun true, so the next call shows it again.
        if (isFirstTimeRun) {
            showProgress("Please wait...")
        }
        // The queue is created on the first call and reused by every later poll.
        if (queue == null) {
            queue = Volley.newRequestQueue(context)
        }
        // The request is a form POST whose body comes from getParams. The status value in the JSON
        // reply chooses among success, failure and a generic retry panel.
        stringRequest =
            object : StringRequest(Request.Method.POST, Const.URL_CHAT_MESSAGE,
                Response.Listener<String> { s ->
                    // A reply that comes after the page's view is gone has nothing to show on.
                    if (view == null) return@Listener

                    Log.d("eeeee", s)
                    try {

                        if (isFirstTimeRun) {
                            hideProgress()
                            isFirstTimeRun = false
                        }

                        if (s != null) {
                            Log.e(TAG, s.toString())
                            val jsonObject = JSONObject(s)
                            val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(
                                Const.KEY_STATUS
                            ) else ""
                            val message =
                                if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(
                                    Const.KEY_MESSAGE
                                ) else ""

                            // Success hides the error panel (flag "no"), then parses the whole
                            // body with Gson. The result replaces the list content.
                            if (status == Const.KEY_SUCCESS) {


                                errorLayout("no", message, "")
                                var liveStreamResponse = ResponseMessagesDTO()
                                liveStreamResponse = Gson().fromJson(
                                    s,
                                    ResponseMessagesDTO::class.java
                                )
                                arrayListDiscoverPeopleList.clear()
                                arrayListDiscoverPeopleList.add(liveStreamResponse)
                                setToView(arrayListDiscoverPeopleList)
                            } else if (status == Const.KEY_FAILURE) {
                                errorLayout("server", message, "")

                            } else

                                errorLayout("internal", "Try Again", "Retry")
                        }
                    } catch (e: JSONException) {


                        // A body that is not valid JSON is only logged; the screen keeps its
                        // previous state.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    if (view == null) return@ErrorListener

                    // A network or HTTP error also hides the progress, even if it was never shown.
                    errorLayout("internal", "Try Again", "Retry")
                    hideProgress()

                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    // Read each time Volley builds the body, so a userId changed by a later
                    // onResume is sent by the next poll.
                    params["app_key"] = Const.AUTHENTICATION_TOKEN
                    params[Const.KEY_IMEI] = mIMEI_NUMBER
                    params[Const.KEY_ID] = userId
                    Log.e("", "hostlist Params:${params.keys}")
                    return params
                }
            }
        queue!!.add(stringRequest)
    }

    private fun setToView(arrayListDiscoverPeopleList: ArrayList<ResponseMessagesDTO>) {
        // The parameter is not read; mAdapter already holds the list that was refilled.
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * flag "server" shows msg with its image, "internal" also shows a retry button labelled
     * actionbutttonTxt, and any other flag hides the panel. Every branch requires a live view,
     * because of the !!.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {

        if (flag == "server") {
            view!!.findViewById<TextView>(R.id.tvMsg).text = msg
            view!!.findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.imgError)
                .setBackgroundResource(R.drawable.ic_no_device_added)

        } else if (flag == "internal") {
            view!!.findViewById<TextView>(R.id.tvMsg).text = msg
            view!!.findViewById<ImageView>(R.id.imgError)
                .setBackgroundResource(R.drawable.ic_server_error)
            view!!.findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvActionButtonError).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvActionButtonError).text = actionbutttonTxt
            // Retry fetches once and does not restart the polling loop. When offline it redraws
            // this same panel.
            view!!.findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener {
                if (internetStatus) {
                    wsMessageHistory()
                } else {
                    errorLayout("internal", "Please check internet connectivity", "Retry")
                }
            }
        } else
            view!!.findViewById<View>(R.id.layoutProgress).visibility = View.GONE
    }
}
