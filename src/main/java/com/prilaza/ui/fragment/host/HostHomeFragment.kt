/*
 * Fetches a user list from the server and shows it in a three-column grid, opening
 * UserProfileActivity when an item is tapped. onCreateView stores the context and the value from
 * AppHelper.getDeviceIMEI and finds the views. onActivityCreated reads the stored id and fetches
 * only if isConnected has already set internetStatus to true; otherwise it shows an alert.
 * wsDiscoverPeople queues a Volley POST whose reply is parsed whole into one ResponseUserListDTO,
 * added to the list and handed to setToView, which builds a fresh adapter each time.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.doctor.BaseFragment
import com.prilaza.R
import com.prilaza.adapter.UserListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.custom.GridSpacingItemDecoration
import com.prilaza.model.ResponseUserListDTO
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import org.json.JSONException
import org.json.JSONObject

class HostHomeFragment : BaseFragment(),
    UserListAdapter.ClickListener {
    private var mContext: Context? = null
    /**
     * Set only by isConnected; it starts false, so without a true report before onActivityCreated
     * no fetch is made.
     */
    var internetStatus: Boolean = false
    var mIMEI_NUMBER: String = ""
    /**
     * Cleared when each fetch starts and given one whole-response DTO per successful reply, which
     * is what the adapter receives.
     */
    var arrayListDiscoverPeopleList = ArrayList<ResponseUserListDTO>()
    private var mRelativeLayout: RelativeLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    var id = ""

    override fun getIds(view: View) {}

    override fun handleListener() {}

    override fun initializations() {


    }

    override fun onClick(v: View?) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read here but sent only later, when Volley calls getParams, so it must be set before the
        // first request is queued.
        id = MyPreferenceStore.getPreference(context!!).getString(MyPreferenceStore.PREF_ID)
        if (internetStatus) {
            wsDiscoverPeople();
        } else {
            showAlertFinish("No internet, Please try again")
        }


    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_host_home_layout, container, false)
        mContext = activity
        // The !! throws if AppHelper.getDeviceIMEI returns null, so this view cannot be built
        // without that value.
        mIMEI_NUMBER = AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!
        mRelativeLayout = rootView.findViewById<View>(R.id.rl) as RelativeLayout;
        mSwipeRefreshLayout = rootView.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout;
        // Pull-to-refresh gestures land in onRefresh below.
        mSwipeRefreshLayout!!.setOnRefreshListener(this);
        mRecyclerView = rootView.findViewById<View>(R.id.recycler_view) as RecyclerView


        return rootView
    }

    override fun isConnected(networkStatus: Boolean) {
        internetStatus = networkStatus
    }

    /**
     * The adapter's name argument is passed on as the "user_id" extra, so the profile screen opens
     * for that value.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {

        val intent = Intent(mContext, UserProfileActivity::class.java)
        intent.putExtra("user_id", name)
        startActivity(intent)

    }

    /**
     * wsDiscoverPeople only queues the request and returns, so the spinner stops at once; the
     * showProgress dialog covers the wait and the new grid arrives later through setToView.
     */
    override fun onRefresh() {
        // swipe refresh is performed, fetch the list again
        wsDiscoverPeople();
        mAdapter?.notifyDataSetChanged();

        mSwipeRefreshLayout?.isRefreshing = false
    }


    private fun wsDiscoverPeople() {

        // Emptying first means a refresh replaces the old DTO instead of appending a second one.
        arrayListDiscoverPeopleList.clear()
        showProgress("Please wait...")


        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, Const.URL_USER_LIST,
            Response.Listener { response: String? ->
                // A reply that comes after another tab replaced this page has nothing to show on.
                if (activity == null) return@Listener
                try {
                    // Hidden before parsing, so the dialog also closes when the body is not valid
                    // JSON and the catch below runs.
                    hideProgress()
                    if (null != response) {
                        Log.e(TAG, response.toString())
                        val jsonObject = JSONObject(response)
                        // A missing status becomes an empty string, which matches neither constant
                        // and ends in the "Try Again" toast.
                        val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                        val msg = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                        when {

                            status == Const.KEY_SUCCESS -> {
                                showToast(msg)


                                // The whole body is mapped into one DTO rather than into separate
                                // list entries.
                                var responseUserListDTO = ResponseUserListDTO()
                                responseUserListDTO = Gson().fromJson(
                                    response,
                                    ResponseUserListDTO::class.java
                                )
                                arrayListDiscoverPeopleList.add(responseUserListDTO)
                                setToView(arrayListDiscoverPeopleList)
                            }
                            status == Const.KEY_FAILURE -> {
                                showToast(msg)

                            }
                            else -> {
                                showToast("Try Again")
                            }

                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                hideProgress()
            }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Volley sends these as the form body of the POST when it builds the request.
                val params: MutableMap<String, String> = HashMap()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_IMEI] = mIMEI_NUMBER
                params[Const.KEY_ID] = id
                Log.e("", "hostlist Params:$params")
                return params
            }
        }
        //Adding request to the queue
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    private fun setToView(arrayListDiscoverPeopleList: ArrayList<ResponseUserListDTO>) {

        mRecyclerView!!.setHasFixedSize(true);
        mRecyclerView!!.setLayoutManager(GridLayoutManager(activity, 3));
        // The guard stops repeated fetches from stacking a new spacing decoration each time; its
        // first argument matches the grid's span of 3.
        if (mRecyclerView!!.itemDecorationCount == 0) mRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(3, 1, false));
        // A new adapter is built on every successful reply and replaces the previous one.
        val userListAdapter =
            UserListAdapter(context!!, arrayListDiscoverPeopleList)
        mRecyclerView!!.setAdapter(userListAdapter);
        userListAdapter.setClickListenerArv(this);

    }
}
