package com.prilaza.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.signup.LandingActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.util.MyPreferenceStore

/**
 * The launcher: opens the preferences, then sends a signed-out person to sign-up or log-in and a
 * signed-in one to the home of their account type.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pref = MyPreferenceStore.getPreference(this)
        val next = when {
            !pref.getBoolean(MyPreferenceStore.PREF_IS_LOGIN) -> LandingActivity::class.java
            pref.getString(MyPreferenceStore.PREF_USER_TYPE) == "host" -> HostDashboardActivity::class.java
            else -> DashboardActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
