package com.prilaza.ui.activity

import android.app.Activity
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.signup.LandingActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.util.MyPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.prilaza.startedScreen

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun startLauncher(): String {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        return startedScreen(activity)!!.component!!.className
    }

    @Test
    fun launcherOpensLandingWhenNobodyIsLoggedIn() {
        assertEquals(LandingActivity::class.java.name, startLauncher())
    }

    @Test
    fun launcherOpensTheHomeOfTheLoggedInAccountType() {
        val pref = MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication())
        pref.putBoolean(MyPreferenceStore.PREF_IS_LOGIN, true)
        pref.putString(MyPreferenceStore.PREF_USER_TYPE, "host")
        assertEquals(HostDashboardActivity::class.java.name, startLauncher())
        pref.putString(MyPreferenceStore.PREF_USER_TYPE, "user")
        assertEquals(DashboardActivity::class.java.name, startLauncher())
    }
}
