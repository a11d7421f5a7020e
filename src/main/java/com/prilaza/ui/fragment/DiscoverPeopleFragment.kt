/*
 * Loads a list of hosts from the server with a form POST and shows them in a two-column grid, with
 * a horizontal row of country filters above it. onCreateView reads the stored user id and, when
 * isInternet is set, calls wsDiscoverPeople with the current country. A successful response is
 * parsed by Gson into one ResponseHostListDTO that setToView binds to the grid. On the first
 * successful load setToView also builds the country row through filter. Tapping a country reloads
 * the grid for that country, and tapping a host opens its profile.
 */
package com.prilaza.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.doctor.BaseFragment
import com.prilaza.R
import com.prilaza.adapter.DiscoverPeopleListAdapter
import com.prilaza.adapter.FilterCountryListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.custom.GridSpacingItemDecoration
import com.prilaza.model.ResponseHostListDTO
import com.prilaza.ui.activity.user.HostProfileActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import org.json.JSONException
import org.json.JSONObject

class DiscoverPeopleFragment : BaseFragment(), DiscoverPeopleListAdapter.ClickListener,
    FilterCountryListAdapter.ClickListenerFilter {

    /**
     * Sent as the country parameter: empty for the first load, then the tapped chip's text, so
     * choosing "All" sends the literal "All".
     */
    var country = ""

    /**
     * Holds at most one DTO, because wsDiscoverPeople clears it before each request and a success
     * adds one; setToView reads only index 0.
     */
    private var arrayListDiscoverPeopleList = ArrayList<ResponseHostListDTO>()
    private var mRelativeLayout: RelativeLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: DiscoverPeopleListAdapter? = null

    private var tvEmptyList: TextView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var isInternet: Boolean = false

    private var mContext: Context? = null

    var mIMEI_NUMBER = ""
    /**
     * Cleared after the first successful load, so filtered reloads never rebuild the country row,
     * which keeps the countries of that first response.
     */
    private var isFirstTime = true
    /**
     * The stored user id read in onCreateView and sent with each request.
     */
    var id:String=""

    private var rvFilter: RecyclerView? = null

    var arrayListCountry: ArrayList<String> = ArrayList<String>()

    override fun getIds(view: View) {
    }

    override fun handleListener() {
    }

    override fun initializations() {
    }

    /**
     * Only the grid reloads; the country row is left as it was built.
     */
    override fun itemOnCLickFilter(name: String, pos: Int) {
        country = name
        wsDiscoverPeople(country)
    }

    /**
     * The value the adapter passes as name is sent to the profile screen as the "user_id" extra.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {
        val intent = Intent(mContext, HostProfileActivity::class.java)
        intent.putExtra("user_id", name)
        startActivity(intent)
        activity!!.overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_discover, container, false)

        mContext = activity
        // The device identifier must not be null here, since the !! throws before any view is set
        // up.
        mIMEI_NUMBER = AppHelper.getDeviceIMEI(mContext as AppCompatActivity)!!
        mRelativeLayout = view.findViewById<View>(R.id.rl) as RelativeLayout


        mSwipeRefreshLayout = view.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        // A pull gesture calls onRefresh below.
        mSwipeRefreshLayout!!.setOnRefreshListener(this)


        mRecyclerView = view.findViewById<View>(R.id.rvHostList) as RecyclerView
        tvEmptyList = view.findViewById<View>(R.id.tvEmptyList) as TextView
        rvFilter = view.findViewById<View>(R.id.rvFilter) as RecyclerView
        val prefs= MyPreferenceStore.getPreference(mContext!!)
       id= prefs.getString(MyPreferenceStore.PREF_ID)
        // isInternet is set only through isConnected; while it is false the first load is skipped
        // and the alert closes the app.
        if (isInternet) {
            wsDiscoverPeople(country!!)
        } else {
            showAlertFinish("No Internet Connection")
        }
        return view
    }

    /**
     * The dialog can't be dismissed by back or outside taps, and its only button finishes every
     * activity in the task and ends the process.
     */
    override fun showAlertFinish(msg: String) {
        if (activity != null) {
            val builder = AlertDialog.Builder(activity!!)
            builder.setMessage(msg).setTitle("Alert").setCancelable(false).setNegativeButton("Ok",
                DialogInterface.OnClickListener { di, i ->
                    di.dismiss()
                    activity!!.finishAffinity()
                    System.exit(0)
                })
                .create().show()
        }

    }

    override fun isConnected(networkStatus: Boolean) {
        isInternet = networkStatus
    }

    override fun onClick(view: View?) {
    }

    /**
     * The request is asynchronous, so the spinner stops at once and the grid is redrawn over the
     * list wsDiscoverPeople has just cleared, before the new data arrives.
     */
    override fun onRefresh() {
        if (isInternet) {
            wsDiscoverPeople(country!!)
            mAdapter?.notifyDataSetChanged()
            mSwipeRefreshLayout?.isRefreshing = false
        } else {
            showAlertFinish("No Internet Connection")
        }
    }


    /**
     * The country parameter shadows the field and is the value captured by getParams below.
     */
    private fun wsDiscoverPeople(country: String) {
        arrayListDiscoverPeopleList.clear()


        showProgress("Please wait...")
        val jsonObjectRequest = object : StringRequest(Method.POST, Const.URL_HOST_LIST,

            Response.Listener { response ->
                try {
                    hideProgress()
                    var status = ""
                    var message = ""

                    if (response == null) {
                        tvEmptyList!!.visibility = View.VISIBLE
                        tvEmptyList!!.text = "Server is not available, please try again"
                    } else {
                        Log.e(TAG, response.toString())

                        // Hidden before parsing, so a body that isn't JSON reaches the catch below
                        // with the empty label still hidden.
                        tvEmptyList!!.visibility = View.GONE
                        val jsonObjectResponse = JSONObject(response)

                        status =
                            if (jsonObjectResponse.has(Const.KEY_STATUS)) jsonObjectResponse.getString(
                                Const.KEY_STATUS
                            ) else ""
                        message =
                            if (jsonObjectResponse.has(Const.KEY_MESSAGE)) jsonObjectResponse.getString(
                                Const.KEY_MESSAGE
                            ) else ""


                       // A status matching neither constant leaves the screen as it was; on
                       // success the whole body is parsed a second time by Gson into the DTO.
                       if (status == Const.KEY_SUCCESS) {
                            var responseHostListDetailsDTO = ResponseHostListDTO()
                            responseHostListDetailsDTO =
                                Gson().fromJson(response, ResponseHostListDTO::class.java)
                            arrayListDiscoverPeopleList.add(responseHostListDetailsDTO)
                            setToView(arrayListDiscoverPeopleList)
                        } else if (status == Const.KEY_FAILURE) {
                            tvEmptyList!!.visibility = View.VISIBLE
                            tvEmptyList!!.text = message
                        }
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                // A failure that comes after another tab replaced this page has no screen to tell.
                if (activity == null) return@ErrorListener
                hideProgress()
                // Other kinds of VolleyError only hide the progress, with no message shown.
                if (volleyError is ServerError) {
                    showToast("Could't connect to server, Please try after some time")
                } else if (volleyError is TimeoutError) {
                    showToast("Connection Timed Out, Please try after some time")
                } else if (volleyError is NetworkError) {
                    showToast("Bad Network Connection, Please try after some time")
                }
            }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val hashMap = HashMap<String, String>()
                hashMap["app_key"]=Const.AUTHENTICATION_TOKEN
                hashMap[Const.KEY_IMEI] = mIMEI_NUMBER
                hashMap[Const.KEY_ID] = id
                hashMap[Const.KEY_COUNTRY] = country
                hashMap[Const.KEY_SORT_BY] = ""

                // the app key is left out of the log
                Log.e("", "hostlist Params:${hashMap.filterKeys { it != "app_key" }}")

                return hashMap
            }
        }

        // The ?. skips queuing the request when getInstance returns null.
        AppController.getInstance()?.addToRequestQueue(jsonObjectRequest)
    }

    /**
     * A new layout manager and adapter are set on every successful load, both wrapping the same
     * list object.
     */
    private fun setToView(arrayListDiscoverPeopleList: java.util.ArrayList<ResponseHostListDTO>) {
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = GridLayoutManager(this.activity, 2)
        // Added once: each reload sets the grid up again on the same list.
        if (mRecyclerView!!.itemDecorationCount == 0) mRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(2, 1, false))

        mAdapter = this.context?.let {
            DiscoverPeopleListAdapter(
                it, arrayListDiscoverPeopleList
            )
        }
        mRecyclerView!!.adapter = mAdapter
        mAdapter?.setClickListenerArv(this)
        // Requires hostList of the first DTO to be non-null, as do the !! checks on each host and
        // its country.
        if (isFirstTime) {
            arrayListCountry.clear()
            arrayListCountry.add("All")
            for (index in 0..arrayListDiscoverPeopleList[0].hostList!!.size-1) {
                if (arrayListDiscoverPeopleList[0].hostList!![index]!!.country!! != "") {
                    arrayListCountry.add(arrayListDiscoverPeopleList[0].hostList!![index]!!.country!!)
                }
            }
            // A LinkedHashSet drops repeats but keeps first-seen order: host countries "India",
            // "", "Nepal", "India" give All, India, Nepal.
            var setArray = LinkedHashSet<String>(arrayListCountry)
            filter(ArrayList(setArray))
            isFirstTime = false
        }
    }

    /**
     * Called from setToView on the first load only; the adapter also receives rvFilter itself.
     */
    fun filter(arrayListCountry: ArrayList<String>) {
        rvFilter!!.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        rvFilter!!.layoutManager = layoutManager
        val adapter = context?.let {
            FilterCountryListAdapter(
                it,
                arrayListCountry, rvFilter!!
            )
        }
        adapter?.setClickListenerFilter(this)
        rvFilter!!.adapter = adapter
    }
}
