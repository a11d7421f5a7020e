package com.prilaza.ui.activity.signup

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.startedScreen
import com.prilaza.util.MyPreferenceStore
import kotlinx.android.synthetic.main.activity_complete_profile.edtNickName
import kotlinx.android.synthetic.main.activity_complete_profile.tvDOB
import kotlinx.android.synthetic.main.activity_landing.edtEmailID
import kotlinx.android.synthetic.main.activity_landing.edtPassword
import kotlinx.android.synthetic.main.activity_landing.yes
import kotlinx.android.synthetic.main.activity_otp.edtOtpBoxFour
import kotlinx.android.synthetic.main.activity_otp.edtOtpBoxOne
import kotlinx.android.synthetic.main.activity_otp.edtOtpBoxThree
import kotlinx.android.synthetic.main.activity_otp.edtOtpBoxTwo
import kotlinx.android.synthetic.main.activity_otp.next
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

// Steps of sign-up through the app's screens, shared by the tests of the screens they lead to.

/** Nobody is logged in. (MyPreferenceStore keeps the preferences it opened first, so earlier tests' log-ins are still there.) */
fun logOut() {
    MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication()).putBoolean(MyPreferenceStore.PREF_IS_LOGIN, false)
}

/** Logs in (or signs up) on the Landing screen; the screen that opens. */
fun logIn(email: String, password: String): Intent {
    val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
    landing.edtEmailID.setText(email)
    landing.edtPassword.setText(password)
    landing.yes.performClick()
    return await { startedScreen(landing) }
}

/** The last word of the last mail to [email]: the code or password it brings. */
fun lastMailedWord(email: String): String =
    BackendServer.start().outbox().last { it.to == email }.text.substringAfterLast(' ')

/** Types the four digits of [code] on the OTP screen and verifies it. */
fun OtpActivity.verify(code: String) {
    listOf(edtOtpBoxOne, edtOtpBoxTwo, edtOtpBoxThree, edtOtpBoxFour).forEachIndexed { i, box -> box.setText(code.substring(i, i + 1)) }
    next.performClick()
}

/** Signs up [email] and verifies the mailed code: the account-type screen that opens. */
fun newVerifiedAccount(email: String, password: String): GenderPreferenceActivity {
    val otp = launch(logIn(email, password)) as OtpActivity
    otp.verify(lastMailedWord(email))
    return launch(await { startedScreen(otp) }) as GenderPreferenceActivity
}

/** Picks a date of birth in the date picker and types [nickName]. */
fun CompleteProfileActivity.fillIn(nickName: String) {
    tvDOB.performClick()
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    picker.updateDate(1995, 2, 7)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    edtNickName.setText(nickName)
}

/** Answers the camera that [activity] opened with a small photo. */
fun answerCamera(activity: Activity) {
    val camera = shadowOf(activity).nextStartedActivityForResult
    val photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
}

/** Answers the gallery that [activity] opened with a picture of the device's media. */
fun answerGallery(activity: Activity) {
    val picture = ByteArrayOutputStream()
    Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture)
    val uri = Uri.parse("content://media/external/images/media/7")
    shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(picture.toByteArray()) }
    val gallery = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/** The message of the alert that comes up. */
fun alertMessage(): String {
    val alert = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
    return alert.findViewById<TextView>(android.R.id.message)!!.text.toString()
}

/** The screen a new start of the app opens. */
fun nextStartScreen(): String {
    val context = RuntimeEnvironment.getApplication()
    val splash = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    return startedScreen(splash)!!.component!!.className
}
