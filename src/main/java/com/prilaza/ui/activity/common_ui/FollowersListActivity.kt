/*
 * Shows the followers of the signed-in user. onCreate sets the layout and posts the stored user id
 * and app key to the follower-list endpoint; the reply's status picks the path. On success Gson
 * maps the whole body into one ResponseFollowrsListDTO, which is bound to the RecyclerView through
 * FollowersListAdapter. Failure, unknown status and network errors go through errorLayout, whose
 * Retry button sends the request again only if isConnected last reported a connection. Tapping a
 * row opens UserProfileActivity when the stored user type is "host" and HostProfileActivity
 * otherwise, passing the tapped value as "user_id".
 */
package com.prilaza.ui.activity.common_ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.adapter.FollowersListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseFollowrsListDTO
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.ui.activity.user.HostProfileActivity
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.activity_followers_list.*

import org.json.JSONException
import org.json.JSONObject

class FollowersListActivity : BaseActivity(), FollowersListAdapter.ClickListener {


    /**
     * Read once, when the activity object is constructed; a later change of the stored user type
     * is not seen by this instance.
     */
    var usrtype = MyPreferenceStore.getPreference(this).getString(MyPreferenceStore.PREF_USER_TYPE)


    /**
     * Adapter callback; only the exact string "host" picks UserProfileActivity, and any other
     * value, including a missing type, picks HostProfileActivity.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {
        if (usrtype == "host") {
            var i = Intent(this, UserProfileActivity::class.java)
            i.putExtra("user_id", name)
            startActivity(i)
        } else {
            var i = Intent(this, HostProfileActivity::class.java)
            i.putExtra("user_id", name)
            startActivity(i)
        }
    }

    private lateinit var mAdapter: FollowersListAdapter
    /**
     * Starts false and is changed only by isConnected, so Retry shows the connectivity message
     * until a connected status has been reported.
     */
    var internetStatus = false
    /**
     * Holds at most one element: it is cleared at the start of each request and gets one DTO per
     * successful reply.
     */
    var arrayListFollowingList = arrayListOf<ResponseFollowrsListDTO>()
    var TAG: String? = javaClass.name

    override fun isConnected(networkStatus: Boolean) {
        internetStatus = networkStatus
    }

    override fun onHandlerListener() {


    }

    override fun onInitializations() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers_list)
        // The request is asynchronous, so the header is set up before any reply can arrive.
        wsFollowing()
        setUpHeader()
    }

    override fun onRefresh() {

    }

    fun setUpHeader() {

        toolbarHeader.title = "Followers"
        toolbarHeader.setNavigationOnClickListener {

            finish()
            overridePendingTransition(R.anim.right_in, R.anim.right_out)

        }
    }

    private fun wsFollowing() {

        // Clearing first keeps a retry from adding a second copy of the list to the adapter.
        arrayListFollowingList.clear()
        showProgress("Please wait...")

        val stringRequest = object : StringRequest(Request.Method.POST, Const.URL_FOLLOWER_LIST,
            object : Response.Listener<String> {
                override fun onResponse(s: String?) {

                    try {

                        hideProgress()

                        if (s != null) {

                            // Logs the whole response body at error level.
                            Log.e(TAG, s.toString())
                            val obj = JSONObject(s)

                            val status: String = if (obj.has(Const.KEY_STATUS)) {
                                obj.getString(Const.KEY_STATUS)
                            } else {
                                ""
                            }


                            val msg: String = if (obj.has(Const.KEY_MESSAGE)) {
                                obj.getString(Const.KEY_MESSAGE)
                            } else {
                                ""
                            }

                            if (status == Const.KEY_SUCCESS) {
                                // "no" matches neither named flag in errorLayout, so it falls to
                                // the branch that hides the error panel.
                                errorLayout("no", msg, "")
                                var responseFollowrsListDTO = ResponseFollowrsListDTO()
                                // The body is parsed a second time, as a whole, into the DTO; the
                                // empty instance created above is discarded.
                                responseFollowrsListDTO = Gson().fromJson(
                                    s,
                                    ResponseFollowrsListDTO::class.java
                                )
                                arrayListFollowingList.add(responseFollowrsListDTO)
                                setToView(arrayListFollowingList)

                            } else if (status == Const.KEY_FAILURE) {
                                errorLayout("server", msg, "")

                            } else {

                                // Covers a missing or unknown status, and offers Retry, unlike the
                                // server-failure branch.
                                errorLayout("internal", "Try Again", "Retry")

                            }


                        }


                    } catch (e: JSONException) {
                        // A JSON parse error only prints the stack trace; the progress is already
                        // hidden and no error panel is shown.
                        e.printStackTrace()
                    }


                }

            },

            object : Response.ErrorListener {

                override fun onErrorResponse(volleyError: VolleyError) {

                    // Network failures share the "internal" panel, so the user gets a Retry
                    // button.
                    errorLayout("internal", "Try Again", "Retry")
                    hideProgress()


                }

            }) {


            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@FollowersListActivity)
                    .getString(MyPreferenceStore.PREF_ID)

                return params
            }

        }

        AppController.getInstance()?.addToRequestQueue(stringRequest)

    }

    /**
     * Creates a new layout manager and a new adapter on every call instead of updating the old
     * one, so each successful reply replaces the list shown.
     */
    private fun setToView(arrayListFollowingList: ArrayList<ResponseFollowrsListDTO>) {

        recycler_view!!.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_view!!.layoutManager = layoutManager


        mAdapter = FollowersListAdapter(this, arrayListFollowingList, "female")
        recycler_view!!.adapter = mAdapter
        mAdapter?.setClickListenerArv(this)

    }


    /**
     * flag selects the panel: "server" shows the message with the no-device image, "internal" also
     * shows the server-error image and an action button labelled actionbutttonTxt, and any other
     * value hides layoutProgress.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {

        if (flag == "server") {

            tvMsg.text = msg
            layoutProgress.visibility = View.VISIBLE
            imgError.setBackgroundResource(R.drawable.ic_no_device_added)


        } else if (flag == "internal") {

            tvMsg.text = msg

            imgError.setBackgroundResource(R.drawable.ic_server_error)
            layoutProgress.visibility = View.VISIBLE

            tvActionButtonError.visibility = View.VISIBLE
            tvActionButtonError.text = actionbutttonTxt


            // The click listener is attached again each time the "internal" branch runs, replacing
            // the previous one.
            tvActionButtonError.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    // With no connection, calling errorLayout again only changes the message; no
                    // request is sent until isConnected reports true.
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
