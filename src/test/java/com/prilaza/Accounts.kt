package com.prilaza

import android.graphics.Bitmap
import backend.BackendServer
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HttpResponse
import com.android.volley.toolbox.NoCache
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.util.MyPreferenceStore
import com.prilaza.util.Utils
import com.prilaza.ui.startDevice
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** An account made on the backend stand-in the way the app's sign-up makes it. */
class Account(val id: String, val email: String, val password: String, val type: String, val name: String)

/** Posts [params] (with the app key) to the backend endpoint [path], as the app does; its JSON reply. */
fun post(path: String, vararg params: Pair<String, String>): JSONObject {
    val body = (params.toList() + ("app_key" to Const.AUTHENTICATION_TOKEN))
        .joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second, "UTF-8") }
    val http = URL(Const.BASE_URL + path).openConnection() as HttpURLConnection
    http.requestMethod = "POST"
    http.doOutput = true
    http.outputStream.use { it.write(body.toByteArray()) }
    return JSONObject(http.inputStream.bufferedReader().readText())
}

/** The app's requests fail as with no connection from now on; with [on] false they go out again. */
fun offline(on: Boolean = true) {
    val noConnection = object : BaseHttpStack() {
        override fun executeRequest(request: Request<*>, headers: Map<String, String>): HttpResponse = throw IOException("offline")
    }
    AppController::class.java.getDeclaredField("mRequestQueue").apply { isAccessible = true }
        .set(AppController.instance, if (on) RequestQueue(NoCache(), BasicNetwork(noConnection)).apply { start() } else null)
}

/** A small picture in Base64, as the app sends it. */
fun picture(): String = Utils.getStringImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))

/**
 * A new account of [type] ("user" or "host") with a completed profile, with a picture unless not [pictured];
 * a host has sent her documents from [country] (unless not [documents]) and, if [approved], the stand-in's
 * admin has approved her.
 */
fun newAccount(type: String, name: String, country: String = "India", approved: Boolean = true, documents: Boolean = true,
               pictured: Boolean = true): Account {
    BackendServer.start()
    val email = "$name-${System.nanoTime()}@example.com".lowercase()
    val id = post("signup_login", "login_type" to "email", "email" to email, "password" to "secret1", "imei" to "test")
        .getJSONObject("data").getString("id")
    val code = BackendServer.start().outbox().last { it.to == email }.text.substringAfterLast(' ')
    post("verify_otp", "id" to id, "otp" to code, "imei" to "test")
    post("complete_profile", "id" to id, "gender" to if (type == "host") "female" else "male", "dob" to "01-01-1995",
        "nick_name" to name, "user_type" to type, "image" to if (pictured) picture() else "")
    if (type == "host" && documents) {
        post("document_verification", "id" to id, "image" to picture(), "country" to country, "mob_num" to "9876543210", "description" to "")
        if (approved) BackendServer.start().approveHost(id)
    }
    return Account(id, email, "secret1", type, name)
}

/** [account] is logged in on this device, as the app's log-in leaves it. */
fun logInAs(account: Account) {
    startDevice()
    val pref = MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication())
    pref.putString(MyPreferenceStore.PREF_ID, account.id)
    pref.putString(MyPreferenceStore.PREF_USER_TYPE, account.type)
    pref.putBoolean(MyPreferenceStore.PREF_IS_LOGIN, true)
}
