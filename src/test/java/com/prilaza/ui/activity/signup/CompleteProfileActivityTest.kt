/*
 * Checks that a new host cannot leave the complete-profile screen without a picture, and can once
 * a gallery picture is chosen. The account comes from newVerifiedAccount, and choosing female on
 * the account-type screen leads to this screen.
 */
package com.prilaza.ui.activity.signup

import android.Manifest
import android.view.View
import backend.BackendServer
import com.prilaza.R
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.startedScreen
import com.prilaza.ui.activity.host.DocumentVerificationActivity
import kotlinx.android.synthetic.main.activity_complete_profile.imgUser
import kotlinx.android.synthetic.main.activity_complete_profile.next
import kotlinx.android.synthetic.main.activity_gender_prefrence.llFemale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CompleteProfileActivityTest {
    @Before
    fun startBackend() {
        BackendServer.start()
    }

    @Test
    fun hostMustChooseAPictureAndOneFromTheGalleryWillDo() {
        // nanoTime makes the address new on every run, so the landing screen signs it up instead
        // of logging it in.
        val gender = newVerifiedAccount("a5-${System.nanoTime()}@example.com", "secret1")
        gender.llFemale.performClick()
        val profile = launch(startedScreen(gender)!!) as CompleteProfileActivity
        profile.fillIn("Lina")
        profile.next.performClick()
        assertEquals("Please choose profile picture", ShadowToast.getTextOfLatestToast())
        // No screen was started, so the refusal kept the host on this screen.
        assertNull(startedScreen(profile))

        // Storage access is granted so the gallery pick goes through without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        profile.imgUser.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.galleryButton).performClick()
        answerGallery(profile)
        profile.next.performClick()
        // With a picture chosen, Next leads on to document verification; the wait covers the
        // upload of the profile.
        assertEquals(DocumentVerificationActivity::class.java.name, await { startedScreen(profile) }.component!!.className)
    }
}
