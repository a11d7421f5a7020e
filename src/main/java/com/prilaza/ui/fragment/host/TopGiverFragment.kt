/*
 * Shows a giver ranking. When the activity is created and the device is online, it posts a form
 * request to the ranking URL, parses the JSON reply into one ResponseHostListDTO, and fills a
 * header for the first ranker and a RecyclerView list. Connectivity reaches the fragment only
 * through isConnected, so it must be called before onActivityCreated for the first request to go
 * out. onRefresh and the retry button send the same request again. errorLayout drives a shared
 * message and progress overlay: "server" and "internal" show it, and any other flag hides it.
 */
package com.prilaza.ui.fragment.host

import android.annotation.SuppressLint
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.doctor.BaseFragment
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.adapter.RankingPeopleListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseHostListDTO
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the adapter's ClickListener so that row taps come back through itemOnCLickArv once
 * setToView registers this fragment.
 */
@SuppressLint("ValidFragment")
class TopGiverFragment() : BaseFragment()
    , RankingPeopleListAdapter.ClickListener{

    /**
     * A new adapter is built on every successful reply in setToView.
     */
    private var mAdapter: RankingPeopleListAdapter? = null

    private var mRecyclerView: RecyclerView? = null
    private var mRelativeLayout: RelativeLayout? = null

    /**
     * Set in onCreateView and sent as Const.KEY_IMEI with every ranking request.
     */
    var mIMEI_NUMBER: String = ""

    /**
     * Holds at most one DTO: wsDiscoverPeople clears it before each request, a successful reply
     * adds the parsed result, and setToView reads index 0.
     */
    var arrayListDiscoverPeopleList: ArrayList<ResponseHostListDTO> = ArrayList()

    private var mContext: Context? = null

    /**
     * Stays false until isConnected is called. It decides whether onActivityCreated and the retry
     * button send a request or show the connectivity message.
     */
    var internetStatus: Boolean = false

    override fun getIds(view: View)
    {

    }

    override fun initializations()
    {

    }
    override fun onClick(v: View?)
    {

    }

    override fun handleListener()
    {
    }

    /**
     * Only a stored user type of "host" opens a profile, and the first argument is passed on as
     * the "user_id" extra. For any other type a tap does nothing.
     */
    override fun itemOnCLickArv(name: String, pos: Int)
    {

        if (userType.equals("host"))
        {
            val intent = Intent(mContext, UserProfileActivity::class.java)
            intent.putExtra("user_id", name)
            startActivity(intent)
        }
    }

    /**
     * userId is read in onActivityCreated and userType in onCreateView. Both come from
     * MyPreferenceStore.
     */
    var userId: String = ""
    var userType: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Read before the request is sent, because getParams puts userId into the request body.
        userId = MyPreferenceStore.getPreference(context!!).getString(MyPreferenceStore.PREF_ID)

        if (internetStatus) {
            wsDiscoverPeople()

        } else {

            errorLayout("internal", "Please check internet connectivity", "Retry");
        }

    }


    /**
     * Runs before onActivityCreated, so mContext, the IMEI, the views and userType are set before
     * the first request needs them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_ranking_home_layout, container, false)


        mContext = activity


        // The !! throws if AppHelper returns no IMEI, which stops the view from being created.
        mIMEI_NUMBER = AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!

        mRelativeLayout = view.findViewById<View>(R.id.rl) as RelativeLayout

        mRecyclerView = view.findViewById<View>(R.id.my_recycler_view) as RecyclerView

        userType=MyPreferenceStore.getPreference(mContext!!).getString(MyPreferenceStore.PREF_USER_TYPE)

        return view

    }

    /**
     * Only records the state; no request is sent from here.
     */
    override fun isConnected(mStatus: Boolean) {
        internetStatus = mStatus
    }

    override fun onRefresh() {
        wsDiscoverPeople()
    }


    /**
     * method to get the ranking list
     */
    private fun wsDiscoverPeople() {

        // Clearing first keeps the list at a single entry across refreshes and retries.
        arrayListDiscoverPeopleList.clear()

        // Hidden again in both the success and the error listener.
        showProgress("Please wait...");

        val volleyVideocallSubmit = object : StringRequest(Request.Method.POST, Const.URL_RANKING,
                Response.Listener { response ->
                    // A reply that comes after the page's view is gone has nothing to show on.
                    if (view == null) return@Listener
                    // A reply that is not valid JSON is only printed. The progress was already
                    // hidden by the first line of the try, so the overlay stays as it was.
                    try {
                        hideProgress();

                        if (response != null) {
                            Log.e(TAG, response.toString())

                            val jobj = JSONObject(response.toString())
                            var status = ""
                            var message = ""

                            // A missing key becomes "", which matches neither constant and falls
                            // through to the "Try Again" branch.
                            status = if (jobj.has(Const.KEY_STATUS)) jobj.getString(Const.KEY_STATUS) else ""
                            message = if (jobj.has(Const.KEY_MESSAGE)) jobj.getString(Const.KEY_MESSAGE) else ""

                            if (status == Const.KEY_SUCCESS) {
                                // Flag "no" goes to errorLayout's last branch, which hides the
                                // overlay; the message is not shown.
                                errorLayout("no", message, "")

                                var videoCallDTOResponse = ResponseHostListDTO()
                                // The whole reply is mapped onto the DTO; setToView later reads
                                // its hostList.
                                videoCallDTOResponse = Gson().fromJson(response, ResponseHostListDTO::class.java)
                                arrayListDiscoverPeopleList.add(videoCallDTOResponse)
                                setToView(arrayListDiscoverPeopleList)


                            } else if (status == Const.KEY_FAILURE) {
                                errorLayout("server", message, "")
                            } else {
                                errorLayout("internal", "Try Again", "Retry")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    if (view == null) return@ErrorListener
                    // Any network or HTTP error is shown as a retryable internal error.
                    errorLayout("internal", "Try Again", "Retry")
                    hideProgress();

                }) {

            // Sent as the POST form body; gender is always "male" here.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String>? {

                val params = HashMap<String, String>()

                params.put("app_key", Const.AUTHENTICATION_TOKEN)
                params.put(Const.KEY_IMEI, mIMEI_NUMBER)
                params.put(Const.KEY_ID, userId)
                params.put(Const.KEY_GENDER, "male")

                // Logs every parameter except the app key.
                Log.e("", "hostlist Params:" + params.filterKeys { it != "app_key" })
                return params
            }

        }

        // If getInstance returns null, the ?. skips the call and no request is queued.
        AppController.getInstance()?.addToRequestQueue(volleyVideocallSubmit)

    }


    /**
     * Called only from the success listener after its view check, so getView()!! has a view to
     * work on.
     */
    @SuppressLint("SetTextI18n")
    private fun setToView(arrayListDiscoverPeopleList: ArrayList<ResponseHostListDTO>) {


        // Entry 0 of hostList is shown as the first ranker; an empty ranking, or an entry without
        // a field, leaves that part blank. An empty image string skips the Picasso load and
        // leaves the picture as it is.
        val first = arrayListDiscoverPeopleList[0].hostList?.firstOrNull()
        if (!first?.image.isNullOrEmpty()){
            Picasso.get().load(first!!.image!!).into(this.getView()!!.findViewById<CircleImageView>(R.id.imgFirstRankerPicture))  }

        this.getView()!!.findViewById<TextView>(R.id.tvFirstRankerName).text=first?.name ?: ""
        this.getView()!!.findViewById<TextView>(R.id.tvFirstRankerCoins).text=first?.totalCoins ?: ""


        mRecyclerView!!.setHasFixedSize(true)

        //vertical RecyclerView
        // 1st param => any context
        // 2nd param => RecyclerView Orientation
        // 3rd param => boolean reverseLayout
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mRecyclerView!!.setLayoutManager(layoutManager)

        // If the fragment is detached, context is null, mAdapter becomes null and the RecyclerView
        // is given no adapter.
        mAdapter = context?.let { RankingPeopleListAdapter(it, arrayListDiscoverPeopleList, "male") }
        mRecyclerView!!.setAdapter(mAdapter)

        mAdapter?.setClickListenerArv(this)


        this.getView()!!.findViewById<ImageView>(R.id.imgIconHeart).setBackgroundResource(R.drawable.ic_coin_96)

    }

    /**
     * Example: ("server", msg, "") shows msg with the device image but no action button.
     * ("internal", msg, "Retry") also shows the button, labelled "Retry".
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag == "server") {
            this.getView()!!.findViewById<TextView>(R.id.tvMsg).setText(msg)
            this.getView()!!.findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE)
            this.getView()!!.findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_no_device_added)


        } else if (flag == "internal") {
            this.getView()!!.findViewById<TextView>(R.id.tvMsg).setText(msg)
            this.getView()!!.findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_server_error);

            this.getView()!!.findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE)
            this.getView()!!.findViewById<TextView>(R.id.tvActionButtonError).setVisibility(View.VISIBLE)
            this.getView()!!.findViewById<TextView>(R.id.tvActionButtonError).setText(actionbutttonTxt)
            // The listener is set again on each call. Offline, the retry goes back through
            // errorLayout instead of sending a request.
            this.getView()!!.findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener {
                if (internetStatus) {

                    wsDiscoverPeople()
                } else {

                    errorLayout("internal", "Please check internet connectivity", "Retry")

                }
            }
        } else {
            // Any other flag, such as "no", hides the overlay; msg and the button text are
            // ignored.
            this.getView()!!.findViewById<View>(R.id.layoutProgress).setVisibility(View.GONE)
        }

    }
}
