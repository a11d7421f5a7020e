/*
 * Loads a ranking from the server with a form POST and shows the first entry in a header and the
 * whole list in a RecyclerView, or shows an error panel with a retry action. onCreateView finds
 * the views and reads the device id and user type, and onActivityCreated reads the stored user id,
 * so all request fields are set before the first request. The request runs from onActivityCreated,
 * onRefresh or the retry button. The response listener checks the status field, then either parses
 * the body with Gson and passes it to setToView or calls errorLayout. The fragment also listens
 * for clicks on list rows and opens a profile screen unless the current user is a host.
 */
package com.prilaza.ui.fragment.host

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.doctor.BaseFragment
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.adapter.RankingPeopleListAdapter
import com.prilaza.api.Const.AUTHENTICATION_TOKEN
import com.prilaza.api.Const.KEY_FAILURE
import com.prilaza.api.Const.KEY_GENDER
import com.prilaza.api.Const.KEY_ID
import com.prilaza.api.Const.KEY_IMEI
import com.prilaza.api.Const.KEY_MESSAGE
import com.prilaza.api.Const.KEY_STATUS
import com.prilaza.api.Const.KEY_SUCCESS
import com.prilaza.api.Const.URL_RANKING
import com.prilaza.app.AppController
import com.prilaza.model.ResponseHostListDTO
import com.prilaza.ui.activity.user.HostProfileActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONException
import org.json.JSONObject

class RankingCharmingFragment : BaseFragment(), RankingPeopleListAdapter.ClickListener {
    /**
     * Changed only by isConnected. It is read in onActivityCreated and at each retry tap, so until
     * isConnected reports true the first load shows the connectivity error instead of sending a
     * request.
     */
    var internetStatus = false
    private var mContext: Context? = null
    private var mRelativeLayout: RelativeLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: RankingPeopleListAdapter? = null
    var mIMEI_NUMBER = ""
    /**
     * Cleared at the start of each request and filled with the whole parsed response as its only
     * element; the entries themselves sit in that element's hostList.
     */
    var arrayListDiscoverPeopleList = ArrayList<ResponseHostListDTO>()
    var userId = ""
    /**
     * Read from preferences in onCreateView; the value "host" turns row clicks into no-ops.
     */
    var userType = ""
    override fun getIds(view: View) {

    }

    override fun handleListener() {

    }

    override fun initializations() {

    }

    override fun onClick(v: View?) {

    }

    /**
     * The value given by the adapter is passed on as the "user_id" extra of the profile screen.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {

        if (userType != "host") {
            val intent = Intent(mContext, HostProfileActivity::class.java)
            intent.putExtra("user_id", name)
            startActivity(intent)
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // userType and the device id were set in onCreateView, which runs before this, so reading
        // userId here completes the values getParams sends.
        userId = MyPreferenceStore.getPreference(context!!)
            .getString(MyPreferenceStore.PREF_ID)
        if (internetStatus) {
            wsDiscoverPeople()
        } else {
            errorLayout("internal", "Please check internet connectivity", "Retry")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_ranking_home_layout, container, false)
        mContext = activity
        // The hosting activity must be an AppCompatActivity, since the context is cast to one
        // here.
        mIMEI_NUMBER = AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!
        mRelativeLayout = view.findViewById<View>(R.id.rl) as RelativeLayout
        mRecyclerView = view.findViewById<View>(R.id.cardRecyclerView) as RecyclerView
        userType =
            MyPreferenceStore.getPreference(mContext!!).getString(MyPreferenceStore.PREF_USER_TYPE)
        return view
    }

    override fun isConnected(networkStatus: Boolean) {
        internetStatus = networkStatus
    }
    /**
     * Sends the same request again; the list is emptied inside wsDiscoverPeople, so old rows are
     * not kept.
     */
    override fun onRefresh() {
        wsDiscoverPeople()
    }

    private fun wsDiscoverPeople() {
        arrayListDiscoverPeopleList.clear()
        showProgress("Please wait...")
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, URL_RANKING, Response.Listener { response ->
                // A reply that comes after the page's view is gone has nothing to show on.
                if (view == null) return@Listener
                try {
                    hideProgress()
                    if (response != null) {
                        Log.e(TAG, response.toString())
                        val jsonObject = JSONObject(response)
                        // A missing status or message key gives an empty string instead of
                        // throwing.
                        val status = if (jsonObject.has(KEY_STATUS)) jsonObject.getString(KEY_STATUS) else ""
                        val message = if (jsonObject.has(KEY_MESSAGE)) jsonObject.getString(KEY_MESSAGE) else ""
                        // A success status hides the error panel ("no" falls to errorLayout's last
                        // branch). A failure status shows the server message without a retry
                        // button. Any other status gets the generic retry panel.
                        if (status == KEY_SUCCESS) {
                            errorLayout("no", message, "")
                            val gson = Gson()
                            val responseDiscoverPeople =
                                gson.fromJson(response, ResponseHostListDTO::class.java)
                            // The adapter gets a one-element list holding the full response
                            // object.
                            arrayListDiscoverPeopleList.add(responseDiscoverPeople)
                            setToView(arrayListDiscoverPeopleList)
                        } else if (status == KEY_FAILURE) {
                            errorLayout("server", message, "")
                        } else {
                            errorLayout("internal", "Try Again", "Retry")
                        }
                    }
                } catch (e: JSONException) {
                    // The progress indicator was already hidden above, so a body that is not valid
                    // JSON leaves the screen without a message or list.
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                if (view == null) return@ErrorListener
                errorLayout("internal", "Try Again", "Retry")
                hideProgress()
            }) {
                // Volley calls this while building the POST body. The gender value matches the one
                // given to the adapter in setToView.
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["app_key"] = AUTHENTICATION_TOKEN
                    params[KEY_IMEI] = mIMEI_NUMBER
                    params[KEY_ID] = userId
                    params[KEY_GENDER] = "female"
                    // The app key is left out of the log
                    Log.e("", "hostlist Params:${params.filterKeys { it != "app_key" }}")
                    return params
                }
            }
        // If getInstance returns null, the safe call skips the request and the progress indicator
        // stays shown.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    // Shows the top-ranked host in the header and the whole ranking in the list
    private fun setToView(arrayListDiscoverPeopleList: ArrayList<ResponseHostListDTO>) {

        // An empty ranking, or a first entry without a field, leaves that part of the header
        // blank. An empty image string skips loading and leaves the header picture as it was.
        val first = arrayListDiscoverPeopleList[0].hostList?.firstOrNull()
        // setToView is only called right after one element is added, so index 0 above always
        // exists.
        if (!first?.image.isNullOrEmpty()) {
            Picasso.get().load(first!!.image!!)
                .into(requireView().findViewById<CircleImageView>(R.id.imgFirstRankerPicture))

        }

        requireView().findViewById<TextView>(R.id.tvFirstRankerName).text =
            first?.name ?: ""

        requireView().findViewById<TextView>(R.id.tvFirstRankerCoins).text =
            first?.totalCoins ?: ""

        // Each call builds a new layout manager and adapter, so a refresh replaces the earlier
        // ones instead of updating them.
        mRecyclerView!!.setHasFixedSize(true)
        val linearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            mContext,
            androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false
        )
        mRecyclerView!!.layoutManager = linearLayoutManager

        // If the fragment is no longer attached, context is null, no adapter is created, and the
        // list is cleared.
        mAdapter = context?.let {
            RankingPeopleListAdapter(
                it, arrayListDiscoverPeopleList, "female")
        }
        mRecyclerView!!.adapter = mAdapter

        mAdapter?.setClickListenerArv(this)

        requireView().findViewById<ImageView>(R.id.imgIconHeart)
            .setBackgroundResource(R.drawable.ic_heart_96)
    }


    /**
     * Accepted flags are "server" and "internal"; any other value, such as "no", hides the panel.
     * The "server" branch leaves the action button as an earlier call set it, so a Retry button
     * shown before stays visible with its listener.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag == "server") {
            requireView().findViewById<TextView>(R.id.tvMsg).text = msg
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgError)
                .setBackgroundResource(R.drawable.ic_no_device_added)
        } else if (flag == "internal") {
            requireView().findViewById<TextView>(R.id.tvMsg).text = msg
            requireView().findViewById<ImageView>(R.id.imgError)
                .setBackgroundResource(R.drawable.ic_server_error)
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvActionButtonError).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvActionButtonError).text =
                actionbutttonTxt
            // The listener reads internetStatus when tapped, so it uses the latest value from
            // isConnected. Without a connection it calls this method again to show the same
            // message.
            requireView().findViewById<TextView>(R.id.tvActionButtonError)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (internetStatus) {
                            wsDiscoverPeople()
                        } else {
                            errorLayout("internal", "Please check internet connectivity", "Retry")
                        }
                    }
                })
        } else {
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        }
    }


}
