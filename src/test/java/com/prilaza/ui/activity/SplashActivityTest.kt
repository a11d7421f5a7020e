package com.prilaza.ui.activity

import com.prilaza.launch
import com.prilaza.startedScreen
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.signup.LandingActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.util.MyPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun startLauncher(): String {
        val context = RuntimeEnvironment.getApplication()
        val activity = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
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
