/*
 * Checks which screen the launcher opens from the stored login state: Landing when logged out,
 * otherwise the dashboard that matches the stored user type. The preferences are written before
 * each nextStartScreen call, so each check reads the values in force at that moment.
 */
package com.prilaza.ui.activity

import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.signup.LandingActivity
import com.prilaza.ui.activity.signup.logOut
import com.prilaza.ui.activity.signup.nextStartScreen
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.util.MyPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun launcherOpensLandingWhenNobodyIsLoggedIn() {
        logOut()
        assertEquals(LandingActivity::class.java.name, nextStartScreen())
    }

    @Test
    fun launcherOpensTheHomeOfTheLoggedInAccountType() {
        val pref = MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication())
        // The login flag stays true for both checks below, and only the user type changes between
        // them.
        pref.putBoolean(MyPreferenceStore.PREF_IS_LOGIN, true)
        pref.putString(MyPreferenceStore.PREF_USER_TYPE, "host")
        assertEquals(HostDashboardActivity::class.java.name, nextStartScreen())
        pref.putString(MyPreferenceStore.PREF_USER_TYPE, "user")
        assertEquals(DashboardActivity::class.java.name, nextStartScreen())
    }
}
