/*
 * Tests the host's payout method screen, reached from the settings in the dashboard's profile.
 * openPaymentMethod follows that path on every call, so each check sees a freshly loaded screen.
 * One test saves a Paytm number and, on reopening, finds it filled in with the button reading
 * Update. The other leaves out the bank name and finds an error on that field and nothing stored
 * in the backend.
 */
package com.prilaza.ui.activity.host

import android.widget.EditText
import android.widget.TextView
import com.prilaza.R
import com.prilaza.await
import com.prilaza.hostDashboard
import com.prilaza.launch
import com.prilaza.newAccount
import com.prilaza.openFromProfile
import com.prilaza.post
import com.prilaza.startedScreen
import com.prilaza.ui.activity.signup.alertMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentMethodActivityTest {
    /** A host opens the payout method from her settings: the screen, once its load has come. */
    private fun openPaymentMethod(host: com.prilaza.Account): PaymentMethodActivity {
        val settings = hostDashboard(host).openFromProfile(R.id.rlSettings)
        settings.findViewById<android.view.View>(R.id.rlPaymentMethod).performClick()
        val screen = launch(startedScreen(settings)!!) as PaymentMethodActivity
        // Any visibility other than VISIBLE counts as loaded, so both GONE and INVISIBLE end the
        // wait.
        await { screen.takeIf { it.findViewById<android.view.View>(R.id.layoutProgress).visibility != android.view.View.VISIBLE } }
        return screen
    }

    private fun PaymentMethodActivity.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun aSavedMethodIsShownWhenReopenedForUpdate() {
        val host = newAccount("host", "Pooja")
        val screen = openPaymentMethod(host)
        // A host with nothing saved sees the button labelled Submit.
        assertEquals("Submit", screen.findViewById<TextView>(R.id.submit).text.toString())
        screen.field(R.id.paytmNumber).setText("9876543210")
        screen.findViewById<TextView>(R.id.submit).performClick()
        assertEquals("Payment method saved", alertMessage())

        val again = openPaymentMethod(host)
        // The label switches to Update once the backend holds a method for this host.
        assertEquals("Update", again.findViewById<TextView>(R.id.submit).text.toString())
        assertEquals("9876543210", again.field(R.id.paytmNumber).text.toString())
    }

    @Test
    fun aBankAccountWithoutItsBankIsRefused() {
        val host = newAccount("host", "Sita")
        val screen = openPaymentMethod(host)
        screen.field(R.id.accountHolderName).setText("Sita Rao")
        screen.field(R.id.ifsc).setText("SBIN0001234")
        screen.field(R.id.accountNumber).setText("12345678")
        screen.findViewById<TextView>(R.id.submit).performClick()
        // The refusal shows as an error on the bank name field rather than as an alert.
        assertEquals("Enter bank name", screen.field(R.id.bankName).error)
        // A "failure" status means the refused form stored no account for this host.
        assertEquals("failure", post("get_payment_account_info", "id" to host.id).getString("status"))
    }
}
