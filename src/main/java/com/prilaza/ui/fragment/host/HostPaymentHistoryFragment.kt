/*
 * Loads the host's payment history from the server and shows it in a vertical list, using one
 * status panel (errorLayout) for missing internet, server failure and success. onActivityCreated
 * starts the first fetch only if isConnected has set internetStatus; otherwise it shows the panel
 * with a Retry button. wsFollowing posts app_key and the stored id, and its reply picks an
 * errorLayout flag or, on success, fills the list through setToView. The "internal" panel's button
 * calls wsFollowing again after re-checking internetStatus. Both Volley listeners return early
 * once the view is gone, because errorLayout and setToView dereference view with !!.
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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.doctor.BaseFragment
import com.prilaza.R
import com.prilaza.adapter.HostPaymentHistoryListAdapter
import com.prilaza.adapter.RankingPeopleListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseHostPaymentHistoryDTO
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import org.json.JSONException
import org.json.JSONObject

class HostPaymentHistoryFragment : BaseFragment(), RankingPeopleListAdapter.ClickListener {
    var internetStatus: Boolean = false
    /**
     * Assigned only in setToView, so reading it before the first successful reply throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: HostPaymentHistoryListAdapter
    var arrayListFollowingList: ArrayList<ResponseHostPaymentHistoryDTO> = ArrayList()
    private var mContext: Context? = null
    var mIMEI_NUMBER: String = ""
    var id: String = ""

    override fun onClick(v: View?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Stored here, but getParams reads the same preference again itself when the request body
        // is built.
        id = MyPreferenceStore.getPreference(context!!).getString(MyPreferenceStore.PREF_ID)
        if (internetStatus) {

            wsFollowing();

        } else {
            // The "internal" flag shows the Retry button, which is wired to fetch again.
            errorLayout("internal", "Please check internet connectivity", "Retry")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_host_pyment, container, false)
        mContext = activity;
        mIMEI_NUMBER = AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!
        createId(rootView)
        return rootView
    }

    override fun isConnected(networkStatus: Boolean) {
        internetStatus = networkStatus
    }

    override fun itemOnCLickArv(name: String, pos: Int) {

        val intent = Intent(mContext, UserProfileActivity::class.java)
        intent.putExtra("user_id", name)
        startActivity(intent)

    }

    override fun onRefresh() {
    }

    private fun wsFollowing() {

        // Emptied first so a retry replaces the previous DTO instead of adding a second one.
        arrayListFollowingList.clear();
        showProgress("Please wait...");

        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Const.URL_HOST_PAYMENT,
                com.android.volley.Response.Listener { response: String? ->
                    // A reply that comes after the page's view is gone has nothing to show on.
                    if (view == null) return@Listener
                    try {
                        // Closed before parsing so the dialog also goes away when JSONException is
                        // caught below.
                        hideProgress()
                        if (null != response) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                            val msg = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                            if (status == Const.KEY_SUCCESS) {
                                // "no" matches neither named flag, so errorLayout falls to its
                                // last branch and only hides the panel; msg is not shown.
                                errorLayout("no", msg, "")
                                var responseUserListDTO = ResponseHostPaymentHistoryDTO()
                                // The whole body is mapped into one DTO, which becomes the list's
                                // single entry.
                                responseUserListDTO = Gson().fromJson(response, ResponseHostPaymentHistoryDTO::class.java)
                                arrayListFollowingList.add(responseUserListDTO);
                                setToView(arrayListFollowingList)

                            } else if (status == Const.KEY_FAILURE) {
                                // The "server" branch sets no button, so tvActionButtonError keeps
                                // whatever visibility an earlier "internal" call gave it.
                                errorLayout("server", msg, "")
                            } else {
                                // Reached when the status is missing (read as an empty string) or
                                // has any value other than the two constants.
                                errorLayout("internal", "Try Again", "Retry")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                com.android.volley.Response.ErrorListener { error: VolleyError ->
                    if (view == null) return@ErrorListener
                    // The panel is shown before the dialog closes; both run only while the view
                    // exists.
                    errorLayout("internal", "Try Again", "Retry")
                    hideProgress()
                }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                val params: MutableMap<String, String> = HashMap()

                params["app_key"] = Const.AUTHENTICATION_TOKEN
                // context!! throws if the fragment is detached by the time Volley builds the body.
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(context!!).getString(MyPreferenceStore.PREF_ID)

                Log.e("", "Params:$params")
                return params
            }
        }

        //Adding request to the queue
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }


    private fun setToView(arrayListFollowingList: java.util.ArrayList<ResponseHostPaymentHistoryDTO>) {

        // The RecyclerView is looked up from the current view on each call, so a rebuilt view is
        // picked up without a stored field.
        view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.setHasFixedSize(true);
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.setLayoutManager(mLayoutManager);
        // A new adapter is created on every successful reply, replacing the one from any earlier
        // fetch.
        mAdapter = HostPaymentHistoryListAdapter(context!!, arrayListFollowingList);
        view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.setAdapter(mAdapter);

    }

    /**
     * Only "server" and "internal" show the panel; any other flag hides it. For example,
     * errorLayout("no", msg, "") takes the last branch and sets layoutProgress to GONE, leaving
     * the icon and text unchanged.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {

        if (flag == "server") {
            view!!.findViewById<TextView>(R.id.tvMsg).setText(msg)
            view!!.findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE)
            view!!.findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_no_device_added)
        } else if (flag == "internal") {
            view!!.findViewById<TextView>(R.id.tvMsg).setText(msg);
            view!!.findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_server_error);
            view!!.findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE);
            view!!.findViewById<TextView>(R.id.tvActionButtonError).setVisibility(View.VISIBLE);
            view!!.findViewById<TextView>(R.id.tvActionButtonError).setText(actionbutttonTxt);
            // The click listener is set again on each "internal" call. A tap either refetches or,
            // while offline, re-enters this branch with the connectivity message.
            view!!.findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    if (internetStatus) {

                        wsFollowing();

                    } else {
                        errorLayout("internal", "Please check internet connectivity", "Retry")
                    }

                }
            });
        } else {
            view!!.findViewById<View>(R.id.layoutProgress).setVisibility(View.GONE)
        }


    }

    private fun createId(v: View) {

    }

    override fun getIds(view: View) {

    }

    override fun handleListener() {

    }

    override fun initializations() {

    }
}
