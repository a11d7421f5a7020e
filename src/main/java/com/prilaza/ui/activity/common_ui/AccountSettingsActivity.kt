/*
 * Shows the signed-in user's account form, fills it from the server and posts edits back. onCreate
 * starts a Volley POST for the profile, and a successful reply fills the fields through setToView
 * and stores userType. Save posts the current field values; only host accounts are validated
 * first. Both requests send app_key plus the stored user id, and branch on the reply's status
 * field. progress and errorLayout share layoutProgress as an overlay, so a request's progress
 * state and its error state show in the same place.
 */
package com.prilaza.ui.activity.common_ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.ui.activity.signup.CountryListActivity
import com.prilaza.util.MyPreferenceStore

import kotlinx.android.synthetic.main.activity_account_settings.*

import org.json.JSONException
import org.json.JSONObject

class AccountSettingsActivity : BaseActivity() {


    /**
     * Set in onResume from the "country_name" extra, or an empty string when that extra is absent.
     */
    var countryName: String = ""
    /**
     * Empty until the profile load succeeds, so a Save tapped before then skips validation.
     */
    var userType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_settings)

        // The fetch is asynchronous, so the fields stay blank until its reply arrives.
        wsUserProfile()

    }

    override fun onInitializations() {
    }

    override fun onHandlerListener() {

        tvCountry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The picker opens only while the country is blank. Once the profile load has
                // filled tvCountry, every tap shows the toast instead.
                if (tvCountry.text.toString().trim() == "") {
                    val intent = Intent(this@AccountSettingsActivity, CountryListActivity::class.java)
                    startActivity(intent)

                    overridePendingTransition(R.anim.left_in, R.anim.left_out)

                } else {
                    showToast("You can't change country")
                }

            }


        })

        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        tvSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {


                // The comparison is case-sensitive: only an exact "host" is validated. Any other
                // value, including the empty value before the load returns, posts without checks.
                if (userType.equals("host")) {
                    if (validate()) {
                        wsUpdateUserProfile()
                    }
                } else {
                    wsUpdateUserProfile()
                }


            }
        })

    }

    override fun isConnected(networkStatus: Boolean) {

    }

    override fun onRefresh() {

    }

    /**
     * Checks the name, then the mobile number, and stops at the first empty one. If both are
     * empty, only edtName gets an error. Because of trim, a field of only spaces counts as empty.
     */
    fun validate(): Boolean {
        if (edtName.text.toString().trim().isEmpty()) {
            edtName.setError("Enter nickname")
            return false
        } else if (edtMobileNumber.text.toString().trim().isEmpty()) {
            edtMobileNumber.setError("Enter mobile number")
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()


        countryName = intent.getStringExtra("country_name") ?: ""

        // Copies the picker's shared countryName only into a blank field, so a country already
        // loaded from the server is never replaced when returning here.
        if (tvCountry.text.toString().trim() == "") {
            tvCountry.setText(CountryListActivity.countryName)

        }

    }


    private fun wsUpdateUserProfile() {

        // Shows the overlay. Both the success and error listeners hide it again with progress(2)
        // before doing anything else.
        progress(1)
        // Creating volley request obj
        val strReq = object : StringRequest(Method.POST, Const.URL_UPDATE_PROFILE,
                Response.Listener { response ->
                    try {
                        progress(2)
                        if (response != null) {
                            Log.e("res ", response.toString())
                            val jObj = JSONObject(response)
                            // A reply without a status yields "", which matches neither constant
                            // and falls to the internal-error branch.
                            val str_status = if (jObj.has(Const.KEY_STATUS)) jObj.getString(Const.KEY_STATUS) else ""
                            val mStrMessage = if (jObj.has(Const.KEY_MESSAGE)) jObj.getString(Const.KEY_MESSAGE) else ""


                            if (str_status == Const.KEY_SUCCESS) {
                                // The "no" flag makes errorLayout hide the overlay.
                                errorLayout("no", mStrMessage, "")

                                val id = jObj.optString(Const.KEY_ID)
                                val country_iso = jObj.optString(Const.KEY_COUNTRY)
                                val name = jObj.optString(Const.KEY_NAME)
                                val online = jObj.optString(Const.KEY_ONLINE_STATUS)
                                val age = jObj.optString(Const.KEY_AGE)



                                // On success the screen closes, animated the opposite way to the
                                // left_in/left_out used when opening the country picker.
                                finish()
                                overridePendingTransition(R.anim.right_in, R.anim.right_out)

                            } else if (str_status == Const.KEY_FAILURE) {
                                errorLayout("server", mStrMessage, "")
                            } else {
                                errorLayout("internal", "Try Again", "Retry")

                            }

                        }

                    } catch (e: JSONException) {
                        // Malformed JSON is only logged here. The overlay was already hidden by
                        // progress(2), so nothing further is shown.
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            progress(2)
            // Every Volley error shows the overlay. Only server, timeout and network errors add a
            // toast; any other error type gets just the overlay.
            errorLayout("internal", "Try Again", "Retry")
            if (error is ServerError) {
                showToast("Could't connect to server, Please try after some time")
            } else if (error is TimeoutError) {
                showToast("Connection Timed Out, Please try after some time")
            } else if (error is NetworkError) {
                showToast("Bad Network Connection, Please try after some time")
            }
        }) {
            //adding parameters to send
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Volley calls this when building the POST body, so the fields are read as they
                // are at send time, not when Save was tapped.
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@AccountSettingsActivity).getString(MyPreferenceStore.PREF_ID)
                params[Const.KEY_NAME] = edtName.text.toString().trim()
                params[Const.KEY_MOBILE_NUMBER] = edtMobileNumber.text.toString().trim()
                params[Const.KEY_ABOUT_ME] = edtAboutUs.text.toString().trim()
                // Sends whatever text tvCountry shows, either the loaded value or the name taken
                // from CountryListActivity.
                params[Const.KEY_COUNTRY] = tvCountry.text.toString().trim()
                params[Const.KEY_DOB] = tvDOB.text.toString().trim()

                // The map minus operator builds a copy without "app_key", so the token is left out
                // of the log line.
                Log.e("param", "update Params:" + (params - "app_key"))
                return params
            }

        }
        // With ?., a null instance means the request is never queued and the overlay from
        // progress(1) stays visible.
        AppController.getInstance()?.addToRequestQueue(strReq)
    }




    /**
     * Each view is checked for null before its text is set. The fields are filled in the same
     * order as the parameter list.
     */
    private fun setToView(name: String, country: String, age: String, email: String, mobile: String, aboutMe: String) {

        if (edtName != null) {
            edtName.setText(name)
        }
        if (edtAboutUs != null) {
            edtAboutUs.setText(aboutMe)
        }
        if (edtMobileNumber != null) {
            edtMobileNumber.setText(mobile)
        }
        if (tvEmailID != null) {
            tvEmailID.setText(email)
        }
        if (tvDOB != null) {
            tvDOB.setText(age)
        }
        if (tvCountry != null) {
            tvCountry.setText(country)
        }

    }

    private fun wsUserProfile() {

        progress(1)
        // Creating volley request obj
        val strReq = object : StringRequest(Method.POST, Const.URL_GET_USER_PROFILE,
                Response.Listener { response ->
                    try {
                        progress(2)
                        if (response != null) {
                            val jObj = JSONObject(response)
                            val str_status = if (jObj.has(Const.KEY_STATUS)) jObj.getString(Const.KEY_STATUS) else ""
                            val mStrMessage = if (jObj.has(Const.KEY_MESSAGE)) jObj.getString(Const.KEY_MESSAGE) else ""


                            if (str_status == Const.KEY_SUCCESS) {
                                errorLayout("no", mStrMessage, "")

                                val id = jObj.optString(Const.KEY_ID)
                                val country_iso = jObj.optString(Const.KEY_COUNTRY)
                                val name = jObj.optString(Const.KEY_NAME)
                                // KEY_AGE is read into a value named online, while the date shown
                                // in tvDOB comes from KEY_DOB on the next line.
                                val online = jObj.optString(Const.KEY_AGE)

                                val age = jObj.optString(Const.KEY_DOB)
                                val email = jObj.optString(Const.KEY_EMAIL)
                                val mobile = jObj.optString(Const.KEY_MOBILE_NUMBER)
                                val aboutMe = jObj.optString(Const.KEY_ABOUT_ME)



                                // This is the only place userType is set, and Save's validation
                                // branch depends on it.
                                userType = jObj.optString(Const.KEY_USER_TYPE)


                                // Filling tvCountry here makes it non-blank, which locks the
                                // country picker from then on.
                                setToView(name, country_iso, age, email, mobile, aboutMe)

                            } else if (str_status == Const.KEY_FAILURE) {
                                errorLayout("server", mStrMessage, "")
                            } else {
                                errorLayout("internal", "Try Again", "Retry")

                            }

                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Unlike the update reply, a parse failure here shows the internal error
                        // layout with a retry label.
                        errorLayout("internal", "Try Again", "Retry")
                    }
                }, Response.ErrorListener { error ->
            progress(2)
            // Unlike the update request, this uses a connection message rather than "Try Again".
            // The toasts below use the same three error types.
            errorLayout("internal", "Not able to connect server, Please try again !", "Retry")
            if (error is ServerError) {
                showToast("Could't connect to server, Please try after some time")
            } else if (error is TimeoutError) {
                showToast("Connection Timed Out, Please try after some time")
            } else if (error is NetworkError) {
                showToast("Bad Network Connection, Please try after some time")
            }
        }) {
            //adding parameters to send
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@AccountSettingsActivity).getString(MyPreferenceStore.PREF_ID)
                // Same id source as the update request. The log label differs, and app_key is
                // again removed from the logged copy.
                Log.e("param", "login-signup Params:" + (params - "app_key"))
                return params
            }

        }
        AppController.getInstance()?.addToRequestQueue(strReq)
    }


    /**
     * Any value other than 1 hides the spinner and overlay, and callers use 2 for that.
     */
    fun progress(value: Int) {
        if (value == 1) {
            progressBar.setVisibility(View.VISIBLE)
            layoutProgress.setVisibility(View.VISIBLE)
        } else {
            progressBar.setVisibility(View.GONE)
            layoutProgress.setVisibility(View.GONE)
        }
    }

    /**
     * "server" and "internal" both show the overlay with the message and a different icon. Only
     * "internal" shows the action button with actionbutttonTxt. Any other flag, such as "no", only
     * hides the overlay and leaves progressBar untouched.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag.equals("server")) {
            tvMsg!!.setText(msg)
            layoutProgress.setVisibility(View.VISIBLE)
            imgError.setBackgroundResource(R.drawable.ic_no_device_added)

        } else if (flag.equals("internal")) {
            tvMsg!!.setText(msg)
            imgError.setBackgroundResource(R.drawable.ic_server_error)
            layoutProgress.setVisibility(View.VISIBLE)
            tvActionButtonError.setVisibility(View.VISIBLE)
            tvActionButtonError.setText(actionbutttonTxt)
            tvActionButtonError.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                }

            })
        } else {
            layoutProgress.setVisibility(View.GONE)
        }
    }


}
