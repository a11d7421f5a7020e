package com.prilaza.ui.activity.signup

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.prilaza.await
import com.prilaza.startedScreen
import kotlinx.android.synthetic.main.activity_landing.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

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
        activity.yes.performClick()

        val next = await { startedScreen(activity) }
        assertEquals(OtpActivity::class.java.name, next.component!!.className)
        assertEquals(email, next.getStringExtra("email_id"))

        activity.edtPassword.setText("wrong")
        activity.yes.performClick()
        val alert = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertEquals("Invalid password", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
