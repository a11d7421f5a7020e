/*
 * Checks the OTP screen: a wrong code shows a red error, and after a resend the newly mailed code
 * verifies and leads to the gender screen.
 */
package com.prilaza.ui.activity.signup

import android.view.View
import androidx.core.content.ContextCompat
import backend.BackendServer
import com.prilaza.R
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.startedScreen
import kotlinx.android.synthetic.main.activity_otp.resendOTP
import kotlinx.android.synthetic.main.activity_otp.tvErrorMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtpActivityTest {
    @Before
    fun startBackend() {
        BackendServer.start()
    }

    @Test
    fun wrongCodeIsShownInRedAndAResentCodeVerifies() {
        val email = "a3-${System.nanoTime()}@example.com"
        // A new address goes through sign-up, so a code has just been mailed to it.
        val otp = launch(logIn(email, "secret1")) as OtpActivity
        val first = lastMailedWord(email)
        // The wrong code is built from the mailed one by adding 1, wrapping at 10000 and padding
        // to four digits, e.g. "0042" gives "0043" and "9999" gives "0000".
        otp.verify(String.format("%04d", (first.toInt() + 1) % 10000))
        await { otp.tvErrorMessage.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Invalid verification code", otp.tvErrorMessage.text.toString())
        assertEquals(ContextCompat.getColor(otp, R.color.colorError), otp.tvErrorMessage.currentTextColor)

        otp.resendOTP.performClick()
        // Polls the outbox until its last word differs from the first code, so the wait only ends
        // if the resend mails a different code.
        val second = await { lastMailedWord(email).takeIf { it != first } }
        assertNotEquals(first, second)
        otp.verify(second)
        assertEquals(GenderPreferenceActivity::class.java.name, await { startedScreen(otp) }.component!!.className)
    }
}
