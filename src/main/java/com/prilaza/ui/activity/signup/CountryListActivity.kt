/*
 * Shows a searchable list of countries fetched from the server and hands the picked name back
 * through the companion field countryName. onCreate starts a POST request. On a success status the
 * response is parsed, its country names are copied into arrayListDiscoverPeopleList, and setToView
 * builds the adapter over both lists. Each edit of the search box re-filters those names into the
 * adapter. A row click stores the name and finishes the activity.
 */
package com.prilaza.ui.activity.signup

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.adapter.CountryListAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseCountryListDTO

import org.json.JSONException
import org.json.JSONObject

class CountryListActivity : BaseActivity(), CountryListAdapter.ClickListener {

    private lateinit var folderListAdapter: CountryListAdapter
    /**
     * Full, unfiltered name list. filter always searches this list, so clearing the search box
     * restores every row.
     */
    val arrayListDiscoverPeopleList = ArrayList<String>()
    /**
     * Holds the parsed responses; names are read only from element 0.
     */
    val arrayListCountryList = ArrayList<ResponseCountryListDTO>()

    companion object {
        // Kept in the companion, so it outlives the finished activity. It is set only by
        // itemOnCLickArv and stays empty until a row is picked.
        var countryName = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_list)

        wsDiscoverPeople()

        // afterTextChanged receives the whole field text on every edit, so each filter pass starts
        // from the full list rather than from the previous result.
        findViewById<EditText>(R.id.edtSerch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                filter(s.toString())
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }
        })


    }

    /**
     * Matching is a case-insensitive substring test, so empty text matches every name. Text typed
     * before a successful response has set folderListAdapter in setToView filters nothing.
     */
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        var filterdNames = ArrayList<String>()

        //looping through existing elements
        for (s in arrayListDiscoverPeopleList) {
            //if the existing elements contains the search input
            if (s.toLowerCase().contains(text.toLowerCase())) //adding the element to filtered list
                filterdNames.add(s)
        }

        //calling a method of the adapter class and passing the filtered list
        if (::folderListAdapter.isInitialized) folderListAdapter.filterList(filterdNames)
    }


    override fun onInitializations() {

    }

    override fun onRefresh() {

    }

    override fun onHandlerListener() {

    }

    override fun isConnected(networkStatus: Boolean) {

    }

    private fun wsDiscoverPeople() {
        // Cleared before the request so the names come only from this response.
        arrayListDiscoverPeopleList.clear()
        val strReq = object : StringRequest(Request.Method.POST, Const.URL_COUNTRY_LIST,
            Response.Listener { response: String? ->
                response?.let {
                    try {
                        var message: String = ""
                        Log.e("", "" + response.toString())
                        val jsonObject = JSONObject(response)
                        // A missing status key gives empty text, which matches neither branch
                        // below, so the response is then ignored without any alert.
                        val status = if (jsonObject.has(Const.KEY_STATUS)) {
                            jsonObject.getString(Const.KEY_STATUS)
                        } else {
                            ""
                        }
                        if (jsonObject.has(Const.KEY_MESSAGE)) {
                            message = jsonObject.getString(Const.KEY_MESSAGE)
                        }
                        if (status == Const.KEY_SUCCESS) {
                            var discoverPeopleListDTO = ResponseCountryListDTO()
                            // Gson maps the whole response body onto the DTO, separately from the
                            // JSONObject used above for status and message.
                            discoverPeopleListDTO = Gson().fromJson(
                                response,
                                ResponseCountryListDTO::class.java
                            )

                            arrayListCountryList.add(discoverPeopleListDTO)

                            // The range 0..size-1 covers every entry; an empty countryList gives
                            // an empty range and so an empty list.
                            for (i in 0..arrayListCountryList.get(0).countryList!!.size - 1) {
                                arrayListDiscoverPeopleList.add(
                                    arrayListCountryList.get(0)!!.countryList!![i]!!.countryName!!
                                )
                            }

                            setToView(arrayListDiscoverPeopleList, arrayListCountryList)
                        } else if (status == Const.KEY_FAILURE) {
                            // Shows the server's message, which stays empty if KEY_MESSAGE is
                            // absent.
                            showAlertOk(message)
                        }
                    } catch (e: JSONException) {
                        // Only JSONException, thrown while reading status and message, is caught
                        // here.
                        e.printStackTrace()
                    }
                }
            },
            Response.ErrorListener { volleyError: VolleyError ->
                showAlertOk("Could't connect to server, Please try after some time")
            }) {
            // Volley calls this to build the POST body, sending app_key as a form field. The log
            // prints only the key names, not the token.
            override fun getParams(): MutableMap<String, String> {
                //Creating parameters
                val params = HashMap<String, String>()

                //Adding parameters
                params.put("app_key", Const.AUTHENTICATION_TOKEN)

                //returning parameters
                Log.e("", "hostlist Params:" + params.keys)
                return params
            }
        }

        //Adding request to the queue
        AppController.getInstance()?.addToRequestQueue(strReq)
    }

    private fun setToView(
        arrayListLocalList: ArrayList<String>,
        arrayListHostList: ArrayList<ResponseCountryListDTO>
    ) {
        findViewById<RecyclerView>(R.id.recycler_view)!!.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(
            applicationContext, LinearLayoutManager.VERTICAL, false
        )

        // The adapter is created only here, after a successful response; filter checks
        // isInitialized for that reason.
        folderListAdapter = CountryListAdapter(this, arrayListLocalList, arrayListHostList)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = folderListAdapter
        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = linearLayoutManager

        // Registers this activity so that row clicks reach itemOnCLickArv.
        folderListAdapter.setClickListenerArv(this)

    }

    override fun itemOnCLickArv(name: String, pos: Int) {
        countryName = name
        finish()
        // Called right after finish so that the right_in and right_out animations apply to this
        // exit.
        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }
}
