/*
 * Drives the sign-in screen: email and password or Facebook credentials are collected, posted to
 * the server in one form request, and the JSON reply decides which screen opens next. Facebook
 * login goes through the SDK login button, whose callback fetches the Graph "me" profile and feeds
 * the user id into the same server call used for email login. The callbackManager field is shared
 * state: the login button click creates it and onActivityResult forwards results to it, so the SDK
 * result only arrives after that click. The device identifier in mIMEI_NUMBER is refreshed before
 * each request and sent with it, and successful logins write ids, user type and a login flag to
 * MyPreferenceStore.
 */
package com.prilaza.ui.activity.signup

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat

import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.Profile
import com.facebook.FacebookSdk
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.network.NoNetworkConnDialog
import com.prilaza.ui.activity.common_ui.ForgotPasswordActivity
import com.prilaza.ui.activity.common_ui.OpenWebviewActivity
import com.prilaza.ui.activity.host.DocumentVerificationActivity
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MarshMallowPermissionUtils
import com.prilaza.util.MyPreferenceStore
import com.prilaza.util.Permission

import kotlinx.android.synthetic.main.activity_landing.*

import org.json.JSONException
import org.json.JSONObject

class LandingActivity : BaseActivity() {
    /**
     * Null until the login button click or facebookLoginsss creates it; onActivityResult forwards
     * nothing while it is null.
     */
    var callbackManager: CallbackManager? = null
    var TAG = "LandingActivity"
    /**
     * Request code passed together with PERMISSIONS in onInitializations.
     */
    var PERMISSION_ALL = 1
    /**
     * Stays empty until checkPermissionIMEI finds the permission granted; getParams sends whatever
     * it holds at the moment the request body is built.
     */
    var mIMEI_NUMBER = ""
    /**
     * Requested together in a single call from onInitializations, only when
     * Permission.hasPermissions returns false.
     */
    var PERMISSIONS = arrayOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    )

    fun setBackground() {
        window.setBackgroundDrawableResource(R.drawable.bg_login_signup)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)
        setBackground()
        // Reads the identifier now if permission is already granted, otherwise requests it;
        // wsSignUpOrLogin repeats this check before every server call.
        checkPermissionIMEI()
        FacebookSdk.sdkInitialize(applicationContext)
    }

    override fun onRefresh() {}

    /**
     * Wires every click handler of the screen; the email button reaches the server only when
     * validation passes.
     */
    override fun onHandlerListener() {
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (validation()) {
                    val pass = edtPassword.text.toString().trim({ it <= ' ' })
                    val email = edtEmailID.text.toString().trim({ it <= ' ' })
                    // Email login leaves fbloginid at its default, so the request still sends the
                    // Facebook id key with an empty value.
                    wsSignUpOrLogin("email", email, pass)
                }
            }
        })
        llTermsSignup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@LandingActivity, OpenWebviewActivity::class.java)

                startActivity(intent)
            }
        })
        tvGotoForgotPass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@LandingActivity, ForgotPasswordActivity::class.java)
                startActivity(intent)
            }
        })

        // The custom Facebook button forwards to the hidden SDK login button
        fbLogin.setOnClickListener {
            login_button.performClick()
        }

        login_button.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)

        login_button.setLoginBehavior(LoginBehavior.NATIVE_ONLY)


        login_button.setLoginBehavior(LoginBehavior.WEB_ONLY)

        // Each click creates a fresh CallbackManager and registers the callback against it; the
        // field then points at that manager, which is the one onActivityResult uses.
        login_button.setOnClickListener {
            if (AccessToken.getCurrentAccessToken() != null) {
                Log.d("TAG", "Username is: " + Profile.getCurrentProfile().name)
            }
            // Asks for the email and public_profile scopes on the SDK button.
            login_button.setReadPermissions(listOf("email", "public_profile"))
            callbackManager = CallbackManager.Factory.create()
            login_button.registerCallback(
                    callbackManager,
                    object : FacebookCallback<LoginResult> {
                        // On success the current token, not loginResult, is handed to
                        // getUserProfile.
                        override fun onSuccess(loginResult: LoginResult) {
                            val tokenMissing = AccessToken.getCurrentAccessToken() == null
                            getUserProfile(AccessToken.getCurrentAccessToken())
                            Log.d("API123", tokenMissing.toString() + " ??")
                        }

                        override fun onCancel() {

                        }

                        override fun onError(exception: FacebookException) {
                        }
                    })
        }
    }
    /**
     * Requests the Graph "me" node for the token and, in the async callback, sends the Facebook id
     * to the server as an "fb" login. Names are read with getString, so a reply missing
     * first_name, last_name or id throws JSONException, which is caught and printed, and no server
     * call is made.
     */
    private fun getUserProfile(currentAccessToken: AccessToken) {
        val request = GraphRequest.newMeRequest(
                currentAccessToken
        ) { `object`, response ->
            Log.d("TAG res", `object`.toString())
            try {
                val first_name = `object`.getString("first_name")
                val last_name = `object`.getString("last_name")
                val id = `object`.getString("id")
                val profile = JSONObject()
                profile.put("name", "$first_name $last_name")
                profile.put("social_id", id)
                val profileString = profile.toString()
                // Only the Facebook id is forwarded; email and password stay at their empty
                // defaults.
                wsSignUpOrLogin("fb", fbloginid = id)
                Log.e(
                        "First Name> ",
                        "First Name: $first_name\nLast Name: $last_name"
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The fields parameter limits the Graph reply to these keys; id is the one the server call
        // depends on.
        val parameters = Bundle()
        parameters.putString("fields", "first_name,last_name,email,id")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Facebook flow driven through LoginManager instead of the layout button: it starts the login
     * and then registers the callback on a new CallbackManager, which onActivityResult will use
     * for the result. The Graph reply's name and id are read, but only the id reaches
     * wsSignUpOrLogin.
     */
    fun facebookLoginsss() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().logInWithReadPermissions(this, listOf<String>("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {

                        Log.d("MainActivity", "Facebook login succeeded.")


                        val request = GraphRequest.newMeRequest(loginResult.accessToken,
                                object : GraphRequest.GraphJSONObjectCallback {
                                    override fun onCompleted(jsonObject: JSONObject, graphResponse: GraphResponse) {


                                        try {
                                            val name = jsonObject.getString("name")
                                            val fbID = jsonObject.getString("id")

                                            wsSignUpOrLogin("fb", fbloginid = fbID)


                                        } catch (ex: JSONException) {
                                            ex.printStackTrace()
                                        }

                                    }
                                })
                        val parameters = Bundle()
                        parameters.putString("fields", "id,name,email,gender, birthday")
                        request.parameters = parameters
                        request.executeAsync()
                    }

                    override fun onCancel() {
                        // Cancelling logs out so the next attempt starts without a cached session.
                        LoginManager.getInstance().logOut()
                        Log.d("MainActivity", "Facebook onCancel.")
                    }

                    override fun onError(error: FacebookException) {
                        Log.d("MainActivity", "Facebook onError.")
                    }
                })

    }

    /**
     * The SDK reports login success or failure only once the result is forwarded here to the
     * manager created at click time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (callbackManager != null) {
            callbackManager?.onActivityResult(requestCode, resultCode, data)

        }
    }

    /**
     * Asks for all four permissions in one dialog with request code PERMISSION_ALL when the
     * combined check fails.
     */
    override fun onInitializations() {
        if (!Permission.hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
        }
    }

    /**
     * Connectivity callback: shows the no-connection dialog while offline and hides it once the
     * network returns.
     */
    override fun isConnected(networkStatus: Boolean) {
        if (!networkStatus)
            NoNetworkConnDialog.showErrorDialog(this@LandingActivity)
        else
            NoNetworkConnDialog.hideErrorDialog()
    }

    /**
     * Checks run in a fixed order and the first failure focuses its field, shows one alert and
     * returns false: empty email, then empty password, then email format. An email of "  " fails
     * the first check because trimming leaves nothing; a well-formed address with a blank password
     * fails the second before format is checked.
     */
    private fun validation(): Boolean {
        if (TextUtils.isEmpty(edtEmailID.text.toString().trim({ it <= ' ' }))) {
            edtEmailID.requestFocus()
            showAlertOk("Please Enter Email ID")
            return false
        } else if (TextUtils.isEmpty(edtPassword.text.toString().trim({ it <= ' ' }))) {
            edtPassword.requestFocus()
            showAlertOk("Please Enter Password")
            return false
        } else if (!AppHelper.isValidEmail(edtEmailID.text.toString().trim({ it <= ' ' }))) {
            edtEmailID.requestFocus()
            showAlertOk("Invalid Email ID")
            return false
        } else

            return true
    }

    /**
     * Without the permission only a request is made, and mIMEI_NUMBER keeps its previous value.
     */
    private fun checkPermissionIMEI() {
        if (MarshMallowPermissionUtils.checkPermissionToDeviceIMEI(this@LandingActivity)) {
            mIMEI_NUMBER = AppHelper.getDeviceIMEI(this@LandingActivity)!!
        } else {
            MarshMallowPermissionUtils.requestPermissionToDeviceIMEI(this@LandingActivity)
        }
    }


    // Sends the email or Facebook login to the server and routes to the next screen by profile state
    private fun wsSignUpOrLogin(loginType: String, email: String= "",pass: String= "",fbloginid: String= "") {
        // Re-reads the identifier so a permission granted since onCreate is picked up before
        // getParams builds the body.
        checkPermissionIMEI()
        // Both the success and the error listener hide this progress dialog.
        showProgress("Please wait...")
        val stringRequest = object : StringRequest(
                Request.Method.POST,
                Const.URL_SIGNUP_LOGIN,
                object : Response.Listener<String?> {
                    override fun onResponse(response: String?) {
                        try {
                            // Hidden before parsing, so a JSONException still leaves the dialog
                            // closed.
                            hideProgress()
                            if (response != null) {
                                Log.e(TAG, response.toString())

                                val jObject = JSONObject(response)

                                // Missing keys fall back to empty strings, so a reply without a
                                // status matches neither success nor failure and nothing is shown.
                                val status = if (jObject.has(Const.KEY_STATUS)) jObject.getString(Const.KEY_STATUS) else ""
                                val message = if (jObject.has(Const.KEY_MESSAGE)) jObject.getString(Const.KEY_MESSAGE) else ""
                                val isProfileCompleted = if (jObject.has(Const.KEY_IS_PROFILE_COMPLETED)) jObject.getString(Const.KEY_IS_PROFILE_COMPLETED) else ""

                                // On success the profile-completed value picks the route:
                                // "notcompleted" opens GenderPreferenceActivity, "completed" opens
                                // a screen chosen by user type, and any other value, including a
                                // missing key, opens OtpActivity with id, email and imei extras.
                                if (status == Const.KEY_SUCCESS) {
                                    val data = jObject.optJSONObject(Const.KEY_DATA)
                                    val id = data.optString(Const.KEY_ID)
                                    val email = data.optString(Const.KEY_EMAIL)
                                    val imei = data.optString(Const.KEY_IMEI)
                                    val room_id = data.optString(Const.KEY_ROOM_ID)


                                    val pref = MyPreferenceStore.getPreference(this@LandingActivity)
                                    // The id is saved for every successful login before routing,
                                    // so it is stored even when the next screen is the OTP or
                                    // gender step.
                                    pref?.putString(MyPreferenceStore.PREF_ID, id)



                                    if (isProfileCompleted == "notcompleted") {
                                        val intent = Intent(this@LandingActivity, GenderPreferenceActivity::class.java)
                                        intent.putExtra("id", id)
                                        intent.putExtra("email_id", email)
                                        intent.putExtra("imei_number", imei)
                                        startActivity(intent)
                                        overridePendingTransition(R.anim.left_in, R.anim.left_out)
                                    } else if (isProfileCompleted == "completed") {

                                        val user_type = data.optString(Const.KEY_USER_TYPE)
                                        // For hosts the verification flag is read from the
                                        // top-level reply, not from data; "true" or "inprocess"
                                        // opens the host dashboard, and anything else, including a
                                        // missing flag, opens DocumentVerificationActivity.
                                        if (user_type == "host") {
                                            var is_verified=""
                                            if (jObject.has(Const.KEY_IS_VERIFIED))
                                            is_verified = jObject.getString(Const.KEY_IS_VERIFIED)
                                            if (is_verified == "true" || is_verified== "inprocess") {
                                                val intent = Intent(this@LandingActivity, HostDashboardActivity::class.java)
                                                // Clearing the task removes this screen and the ones
                                                // below it, so back does not return to login.
                                                intent.flags =Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                                startActivity(intent)
                                                overridePendingTransition(R.anim.left_in, R.anim.left_out)
                                                MyPreferenceStore.getPreference(this@LandingActivity)?.putBoolean(MyPreferenceStore.PREF_IS_LOGIN, true)

                                            }else
                                            {
                                                val intent = Intent(this@LandingActivity, DocumentVerificationActivity::class.java)
                                                startActivity(intent)
                                                overridePendingTransition(R.anim.left_in, R.anim.left_out)

                                            }
                                            // Reached on both host branches, so the login flag is
                                            // set for the document verification path as well.
                                            MyPreferenceStore.getPreference(this@LandingActivity)?.putBoolean(MyPreferenceStore.PREF_IS_LOGIN, true)

                                        } else {
                                            val intent = Intent(this@LandingActivity, DashboardActivity::class.java)
                                            intent.flags =Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                            startActivity(intent)
                                            overridePendingTransition(R.anim.left_in, R.anim.left_out)
                                            MyPreferenceStore.getPreference(this@LandingActivity)?.putBoolean(MyPreferenceStore.PREF_IS_LOGIN, true)
                                        }

                                        // Session values are stored only for completed profiles;
                                        // user_type is saved exactly as returned.
                                        MyPreferenceStore.getPreference(this@LandingActivity)?.putString(MyPreferenceStore.PREF_ID, id)
                                        MyPreferenceStore.getPreference(this@LandingActivity)?.putString(MyPreferenceStore.PREF_ROOM_ID, room_id)
                                        MyPreferenceStore.getPreference(this@LandingActivity)?.putString(MyPreferenceStore.PREF_USER_TYPE, user_type)




                                    }else {
                                        val intent = Intent(this@LandingActivity, OtpActivity::class.java)
                                        intent.putExtra("id", id)
                                        intent.putExtra("email_id", email)
                                        intent.putExtra("imei_number", imei)
                                        startActivity(intent)
                                        overridePendingTransition(R.anim.left_in, R.anim.left_out)
                                    }

                                } else if (status == Const.KEY_FAILURE) {

                                    showAlertOk(message)
                                }


                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showToast("Could't connect to server, Please try after some time")
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        hideProgress()
                        // Only these three Volley error types produce a toast; any other error,
                        // such as an auth failure, just closes the progress dialog.
                        if (error is ServerError) {
                            showToast("Could't connect to server, Please try after some time")
                        } else if (error is TimeoutError) {
                            showToast("Connection Timed Out, Please try after some time")
                        } else if (error is NetworkError) {
                            showToast("Bad Network Connection, Please try after some time")
                        }
                    }
                }) {
            // Volley calls this while building the form body, so values are read at send time and
            // mIMEI_NUMBER reflects the latest checkPermissionIMEI. Every key is always sent, with
            // unused credentials as empty strings: an "fb" login posts empty email and password.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_IMEI] = mIMEI_NUMBER
                params[Const.KEY_LOGIN_TYPE] = loginType
                params[Const.KEY_EMAIL] = email
                params[Const.KEY_PASSWORD]=pass
                params[Const.KEY_FB_LOGIN_ID]=fbloginid
                // Only the parameter names are logged; values hold the password and app key
                Log.e("param","login-signup Params:"+ params.keys)
                return params
            }
        }
        // Nothing is sent until the request is queued here; the listeners above run when the queue
        // delivers the reply.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }
}
