/*
 * Shows the signed-in user's following list. onCreate inflates the layout, sends one POST to the
 * following-list endpoint and sets up the toolbar. On a success status, the response listener
 * turns the whole response into one ResponseFollowingListDTO, which setToView hands to a vertical
 * RecyclerView adapter. Failure statuses and transport errors go through errorLayout, which shows
 * an error panel with a retry button. Retry requests again only when internetStatus, kept by
 * isConnected, is true. Tapping a row opens a profile screen chosen by the stored user type.
 */
package com.prilaza.ui.activity.common_ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.adapter.FollowingListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseFollowingListDTO
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.ui.activity.user.HostProfileActivity
import com.prilaza.util.MyPreferenceStore
import kotlinx.android.synthetic.main.activity_followers_list.*
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is the adapter's click listener, and setToView registers it, so row taps arrive in
 * itemOnCLickArv.
 */
class FollowingListActivity : BaseActivity(), FollowingListAdapter.ClickListener {
    /**
     * Set only by isConnected and read by the retry button to choose between requesting again and
     * showing the connectivity message.
     */
    var internetStatus = false
    /**
     * Cleared at the start of each request, so a retry does not stack a second response beside the
     * first.
     */
    var arrayListFollowingList = ArrayList<ResponseFollowingListDTO>()
    var TAG: String? = javaClass.name

    private lateinit var mAdapter: FollowingListAdapter
    /**
     * Read once from preferences when the activity object is built, so a change to the stored type
     * while this screen is open is not seen.
     */
    var usrtype = MyPreferenceStore.getPreference(this@FollowingListActivity).getString(MyPreferenceStore.PREF_USER_TYPE)

    override fun itemOnCLickArv(name: String, pos: Int) {

        // A "host" user goes to UserProfileActivity and any other value goes to
        // HostProfileActivity; either way the tapped id is passed in the "user_id" extra.
        if (usrtype.equals("host")) {
            var intent = Intent(this@FollowingListActivity, UserProfileActivity::class.java)
            intent.putExtra("user_id", name)
            startActivity(intent)
        } else {
            var intent = Intent(this@FollowingListActivity, HostProfileActivity::class.java)
            intent.putExtra("user_id", name)
            startActivity(intent)
        }

    }

    override fun onInitializations() {


    }

    override fun onRefresh() {

    }

    override fun onHandlerListener() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers_list)
        wsFollowing()
        setUpHeader()
    }

    fun setUpHeader() {
        toolbarHeader.title = "Following"

        toolbarHeader.setNavigationOnClickListener {
            finish()
            overridePendingTransition(R.anim.right_in, R.anim.right_out)
        }
    }

    override fun isConnected(networkstatus: Boolean) {
        internetStatus = networkstatus
    }

    private fun wsFollowing() {
        arrayListFollowingList.clear()
        showProgress("Please wait...")
        val searchMovieReq: StringRequest = object : StringRequest(Method.POST, Const.URL_FOLLOWING_LIST, Response.Listener { strResp ->
            try {
                hideProgress()
                if (null != strResp) {
                    Log.e(TAG, strResp.toString())
                    val jsonObject = JSONObject(strResp)
                    // A missing key becomes an empty string, so a body with no status falls
                    // through to the generic retry panel.
                    var status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                    var msgStr = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""

                    if (status.equals(Const.KEY_SUCCESS)) {
                        // Flag "no" matches neither named case in errorLayout, so this call only
                        // hides the error panel.
                        errorLayout("no", msgStr, "")
                        var responseLatestListDTOVar = ResponseFollowingListDTO()
                        var responseFollowingListDTO = Gson().fromJson<ResponseFollowingListDTO>(strResp, ResponseFollowingListDTO::class.java)
                        // The list holds one element, the whole parsed response, not one element
                        // per followed user.
                        arrayListFollowingList.add(responseFollowingListDTO)
                        setToView(arrayListFollowingList)
                    } else if (status.equals(Const.KEY_FAILURE))
                        errorLayout("server", msgStr, "")
                    else errorLayout("internal", "Try Again", "Retry")
                }
            } catch (e: JSONException) {
                // A body that is not valid JSON is only logged; progress was already hidden above
                // and no error panel is shown.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            errorLayout("internal", "Try Again", "Retry")
            hideProgress()
        }) {

            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@FollowingListActivity).getString(MyPreferenceStore.PREF_ID)
                // Subtracting app_key builds a copy of the map, so the token is still posted but
                // kept out of the log.
                Log.e("", "Params:" + (params - "app_key"))
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(searchMovieReq)
    }

    private fun setToView(arrayListFollowingList: ArrayList<ResponseFollowingListDTO>) {

        recycler_view.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this@FollowingListActivity, RecyclerView.VERTICAL, false)
        recycler_view.setLayoutManager(layoutManager)
        mAdapter = FollowingListAdapter(this@FollowingListActivity, arrayListFollowingList, "female", recycler_view)
        recycler_view.setAdapter(mAdapter)
        mAdapter.setClickListenerArv(this)

    }

    /**
     * Flag "server" shows the panel with its message and image but leaves the action button as it
     * was. Flag "internal" also shows the retry button and wires it. Any other flag hides the
     * panel.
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
            tvActionButtonError.setVisibility(View.VISIBLE)
            tvActionButtonError.setText(actionbutttonTxt)
            tvActionButtonError.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // When offline, the click calls errorLayout again, which replaces the message
                    // and sets a fresh listener on the same button.
                    if (internetStatus)
                        wsFollowing()
                    else
                        errorLayout("internal", "Please check internet connectivity", "Retry")
                }
            })
        } else {
            layoutProgress.visibility = View.GONE
        }
    }

}
