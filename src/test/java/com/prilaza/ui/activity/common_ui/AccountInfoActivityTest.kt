/*
 * Tests the account settings screen. A plain user's screen hides the payment method row. For a
 * host, each settings row starts its own screen, and logging out starts Landing as a new task and
 * clears the login flag. The host's screen is reached through the Profile tab helpers, and
 * startedScreen consumes each started intent, so every click is checked against exactly the screen
 * it opened.
 */
package com.prilaza.ui.activity.common_ui

import android.content.Intent
import android.os.Looper
import android.view.View
import com.prilaza.R
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.startedScreen
import com.prilaza.ui.activity.host.PaymentMethodActivity
import com.prilaza.ui.activity.signup.LandingActivity
import com.prilaza.ui.activity.signup.nextStartScreen
import com.prilaza.ui.fragment.open
import com.prilaza.ui.fragment.profileTab
import com.prilaza.util.MyPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountInfoActivityTest {
    @Test
    fun settingsRowsOpenTheirScreensAndLogOutLeadsToLanding() {
        logInAs(newAccount("user", "Arun"))
        val userSettings = Robolectric.buildActivity(AccountInfoActivity::class.java).setup().get()
        // The user's screen is built directly after logInAs, and the payment method row is gone
        // for this account type.
        assertEquals(View.GONE, userSettings.findViewById<View>(R.id.rlPaymentMethod).visibility)

        val settings = profileTab(newAccount("host", "Lata")).open(R.id.rlSettings)
        val rows = mapOf(R.id.rlPaymentMethod to PaymentMethodActivity::class, R.id.rlTermsCondition to OpenWebviewActivity::class,
            R.id.rlPrivacyPolicy to OpenWebviewActivity::class, R.id.rlChangePassword to ChangePasswordActivity::class)
        for ((row, screen) in rows) {
            settings.findViewById<View>(row).performClick()
            // Terms and privacy both open the same web view screen, and only the component class
            // is compared, not the extras.
            assertEquals(screen.java.name, startedScreen(settings)!!.component!!.className)
        }

        settings.findViewById<View>(R.id.rlLogout).performClick()
        // Two seconds of main looper time run first so that work posted after the logout click is
        // done before the started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val landing = startedScreen(settings)!!
        assertEquals(LandingActivity::class.java.name, landing.component!!.className)
        // The flags are compared as an exact value, so any extra flag or a missing one fails the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, landing.flags)
        assertFalse(MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication()).getBoolean(MyPreferenceStore.PREF_IS_LOGIN))
        // The launcher check shows that the logout lasts beyond the started screen: a fresh start
        // now goes to Landing.
        assertEquals(LandingActivity::class.java.name, nextStartScreen())
    }
}
