/*
 * Tests the forgot password screen reached from Landing's link. askForNewPassword opens Landing,
 * launches the screen that the link starts, types an email and proceeds. A known email gets a new
 * password mailed, the screen finishes with a toast, and the mailed password is accepted at login.
 * An unknown email gets an alert and the screen stays open. Each email contains System.nanoTime(),
 * so no account from an earlier run matches it.
 */
package com.prilaza.ui.activity.common_ui

import backend.BackendServer
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.startedScreen
import com.prilaza.ui.activity.signup.LandingActivity
import com.prilaza.ui.activity.signup.OtpActivity
import com.prilaza.ui.activity.signup.alertMessage
import com.prilaza.ui.activity.signup.lastMailedWord
import com.prilaza.ui.activity.signup.logIn
import kotlinx.android.synthetic.main.activity_forgotpassword.edtEmailForgot
import kotlinx.android.synthetic.main.activity_forgotpassword.tvProceed
import kotlinx.android.synthetic.main.activity_landing.tvGotoForgotPass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {
    @Before
    fun startBackend() {
        // BackendServer.start() is called only for its effect, before each test, and the returned
        // server is not used here.
        BackendServer.start()
    }

    /** Asks for a new password for [email] on the screen Landing's link opens. */
    private fun askForNewPassword(email: String): ForgotPasswordActivity {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.tvGotoForgotPass.performClick()
        val screen = launch(startedScreen(landing)!!) as ForgotPasswordActivity
        screen.edtEmailForgot.setText(email)
        screen.tvProceed.performClick()
        return screen
    }

    @Test
    fun aNewPasswordIsMailedAndLogsIn() {
        val email = "a8-${System.nanoTime()}@example.com"
        // This first login is what makes the email a known account, and the screen it leads to is
        // not checked.
        logIn(email, "forgotten1")
        val screen = askForNewPassword(email)
        await { screen.takeIf { it.isFinishing } }
        assertEquals("A new password has been sent to $email", ShadowToast.getTextOfLatestToast())
        // The mailed password is accepted: the login's next screen is the OTP screen.
        assertEquals(OtpActivity::class.java.name, logIn(email, lastMailedWord(email)).component!!.className)
    }

    @Test
    fun anUnknownEmailIsRefused() {
        val email = "nobody-${System.nanoTime()}@example.com"
        val screen = askForNewPassword(email)
        assertEquals("No account found for $email", alertMessage())
        // The refusal does not finish the screen.
        assertEquals(false, screen.isFinishing)
    }
}
