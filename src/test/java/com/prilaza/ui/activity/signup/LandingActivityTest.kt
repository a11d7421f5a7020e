/*
 * Tests the landing screen's two ways in. An email new to the backend leads to the OTP screen with
 * the email passed along, while the same email with another password brings up an alert. The
 * Facebook button starts nothing without a test account and leads to the gender screen with one.
 */
package com.prilaza.ui.activity.signup

import android.os.Looper
import backend.BackendServer
import com.facebook.login.LoginManager
import com.prilaza.await
import com.prilaza.startedScreen
import kotlinx.android.synthetic.main.activity_landing.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    @Before
    fun startBackend() {
        BackendServer.start()
    }

    @Test
    fun newEmailSignsUpToOtpAndWrongPasswordIsRefused() {
        val email = "a1-${System.nanoTime()}@example.com"
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        activity.edtEmailID.setText(email)
        activity.edtPassword.setText("secret1")
        // The yes button submits the form; since the email is unknown, this signs it up.
        activity.yes.performClick()

        val next = await { startedScreen(activity) }
        assertEquals(OtpActivity::class.java.name, next.component!!.className)
        assertEquals(email, next.getStringExtra("email_id"))

        // Same screen and the now-registered email; only the password differs.
        activity.edtPassword.setText("wrong")
        activity.yes.performClick()
        assertEquals("Invalid password", alertMessage())
    }

    @Test
    fun facebookAccountSignsInAndWithoutOneNobodyIs() {
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        activity.fbLogin.performClick()
        // Idling the main looper lets any work posted by the click run before the check that
        // nothing started.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(startedScreen(activity))

        // A fresh id on every run makes the Facebook account new to the backend.
        val account = JSONObject().put("id", "fb${System.nanoTime()}").put("first_name", "Mira").put("last_name", "Sen")
        LoginManager.setTestAccount(account.put("email", "mira@example.com"))
        try {
            activity.fbLogin.performClick()
            assertEquals(GenderPreferenceActivity::class.java.name, await { startedScreen(activity) }.component!!.className)
        } finally {
            // The test account and session are cleared even when a check fails, so later tests
            // start without a Facebook log-in.
            LoginManager.setTestAccount(null)
            LoginManager.getInstance().logOut()
        }
    }
}
