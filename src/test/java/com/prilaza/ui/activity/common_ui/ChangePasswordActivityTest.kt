/*
 * Tests the change password screen in three steps on one screen instance. An empty current
 * password is refused in the form. A wrong one is refused by the backend with a toast. The right
 * one changes the password and shows an alert. Afterwards a login through the screens with the new
 * password reaches the user dashboard, and a direct login request with the old password is
 * answered with failure.
 */
package com.prilaza.ui.activity.common_ui

import com.prilaza.await
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.ui.activity.signup.alertMessage
import com.prilaza.ui.activity.signup.logIn
import com.prilaza.ui.activity.user.DashboardActivity
import kotlinx.android.synthetic.main.activity_change_password.btnChangePassword
import kotlinx.android.synthetic.main.activity_change_password.edtChangeNewPassword
import kotlinx.android.synthetic.main.activity_change_password.edtChangeOldPassword
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {
    @Test
    fun wrongCurrentPasswordIsRefused_andAfterwardsOnlyTheNewOneLogsIn() {
        val account = newAccount("user", "Om")
        logInAs(account)
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        screen.btnChangePassword.performClick()
        assertEquals("Please Enter Current Password", screen.edtChangeOldPassword.error)

        screen.edtChangeOldPassword.setText("guess1")
        screen.edtChangeNewPassword.setText("secret2")
        screen.btnChangePassword.performClick()
        // This refusal comes from a backend reply, so the toast is awaited rather than read at
        // once.
        assertEquals("Your current password is wrong", await { ShadowToast.getTextOfLatestToast() })

        // The new password typed earlier is still in its field, so only the current password is
        // replaced.
        screen.edtChangeOldPassword.setText(account.password)
        screen.btnChangePassword.performClick()
        assertEquals("Your password has been changed", alertMessage())
        assertEquals(DashboardActivity::class.java.name, logIn(account.email, "secret2").component!!.className)
        // The old password is checked against the backend directly, without going through any
        // screen.
        assertEquals("failure", post("signup_login", "login_type" to "email", "email" to account.email,
            "password" to account.password).getString("status"))
    }
}
