/*
 * Runs two full sign-ups through the real screens against the test backend: a male user and a
 * female host. After each step that stores progress, logging in again with the same email and
 * password must resume at the screen reached so far. A fresh start through the launcher intent
 * must then land on the matching dashboard. The host path also goes through document verification,
 * where a country is picked from a searchable list and a selfie is taken, before the host
 * dashboard opens.
 */
package com.prilaza.ui.activity.signup

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.prilaza.R
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.startedScreen
import com.prilaza.ui.activity.host.DocumentVerificationActivity
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.util.MyPreferenceStore
import kotlinx.android.synthetic.main.activity_complete_profile.imgUser
import kotlinx.android.synthetic.main.activity_complete_profile.next
import kotlinx.android.synthetic.main.activity_document_verification.edtMobileNumber
import kotlinx.android.synthetic.main.activity_document_verification.tvCountry
import kotlinx.android.synthetic.main.activity_document_verification.tvSubmit
import kotlinx.android.synthetic.main.activity_document_verification.tvTakeSelfie
import kotlinx.android.synthetic.main.activity_gender_prefrence.llFemale
import kotlinx.android.synthetic.main.activity_gender_prefrence.llMale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A new email account through every sign-up screen to its dashboard, which the next start opens again. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val password = "secret1"

    @Before
    fun startBackend() {
        BackendServer.start()
        // Every test starts logged out, so the screen the next start opens depends only on this
        // test's sign-up.
        logOut()
    }

    @Test
    fun maleSignsUpAsAUserAndTheNextStartOpensTheUserDashboard() {
        val email = "user-${System.nanoTime()}@example.com"
        val gender = newVerifiedAccount(email, password)
        // Logging in again before choosing an account type must resume at the gender screen.
        assertEquals(GenderPreferenceActivity::class.java.name, logIn(email, password).component!!.className)

        gender.llMale.performClick()
        val profile = launch(startedScreen(gender)!!) as CompleteProfileActivity
        profile.fillIn("Ravi")
        profile.next.performClick()
        assertEquals(DashboardActivity::class.java.name, await { startedScreen(profile) }.component!!.className)
        // The launcher intent opens the splash screen, and the screen that splash starts is the
        // one compared.
        assertEquals(DashboardActivity::class.java.name, nextStartScreen())

        assertEquals(DashboardActivity::class.java.name, logIn(email, password).component!!.className)
        val pref = MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication())
        // The stored room id is "room_" followed by the stored user id, e.g. id 42 gives
        // "room_42".
        assertEquals("room_" + pref.getString(MyPreferenceStore.PREF_ID), pref.getString(MyPreferenceStore.PREF_ROOM_ID))
        assertEquals("user", pref.getString(MyPreferenceStore.PREF_USER_TYPE))
    }

    @Test
    fun femaleSignsUpAsAHostSendsDocumentsAndTheNextStartOpensTheHostDashboard() {
        val email = "host-${System.nanoTime()}@example.com"
        // Camera access is granted first because both the profile picture and the selfie are taken
        // with the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val gender = newVerifiedAccount(email, password)
        gender.llFemale.performClick()
        val profile = launch(startedScreen(gender)!!) as CompleteProfileActivity
        profile.fillIn("Asha")
        profile.imgUser.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cameraButton).performClick()
        // The camera answers with a 16×16 bitmap in the "data" extra.
        answerCamera(profile)
        profile.next.performClick()
        // The document screen is built from the started intent and its controller is kept, so it
        // can be paused and resumed around the country picker.
        val documents = Robolectric.buildActivity(DocumentVerificationActivity::class.java, await { startedScreen(profile) }).setup()
        // Before documents are sent, a log-in must resume at document verification.
        assertEquals(DocumentVerificationActivity::class.java.name, logIn(email, password).component!!.className)

        val screen = documents.get()
        screen.edtMobileNumber.setText("9876543210")
        screen.tvCountry.performClick()
        // Pausing puts the document screen in the background while the country list is in front.
        documents.pause()
        val countries = launch(startedScreen(screen)!!)
        val list = countries.findViewById<RecyclerView>(R.id.recycler_view)
        await { list.adapter }
        // The search "indo" must leave exactly one country, which is then tapped.
        countries.findViewById<EditText>(R.id.edtSerch).setText("indo")
        assertEquals(1, list.adapter!!.itemCount)
        await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        // Resuming brings the document screen back, and its country text must show the chosen
        // country.
        documents.resume()
        assertEquals("Indonesia", screen.tvCountry.text.toString())

        screen.tvTakeSelfie.performClick()
        answerCamera(screen)
        // Submitting with a number, a country and a selfie must lead to the host dashboard.
        screen.tvSubmit.performClick()
        assertEquals(HostDashboardActivity::class.java.name, await { startedScreen(screen) }.component!!.className)
        // Once documents are sent, a fresh start and a log-in both lead to the host dashboard.
        assertEquals(HostDashboardActivity::class.java.name, nextStartScreen())
        assertEquals(HostDashboardActivity::class.java.name, logIn(email, password).component!!.className)
    }
}
