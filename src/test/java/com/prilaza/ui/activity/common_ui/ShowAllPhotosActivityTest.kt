/*
 * Tests a host's photo album screen in four cases: adding a gallery picture and deleting it,
 * refusing a picture for a full album, showing a retry message when loading fails offline, and
 * opening the camera once its permission is granted. Each upload follows the same order: grant
 * storage access, tap the add button, choose the gallery in the dialog, then let answerGallery
 * return a picture to the screen. Results are checked both on screen and against the backend's
 * profile record.
 */
package com.prilaza.ui.activity.common_ui

import android.Manifest
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import com.prilaza.R
import com.prilaza.await
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.offline
import com.prilaza.picture
import com.prilaza.post
import com.prilaza.ui.activity.signup.answerGallery
import com.prilaza.ui.fragment.open
import com.prilaza.ui.fragment.profileTab
import com.prilaza.util.MarshMallowPermissionUtils
import com.prilaza.util.UploadPicture
import kotlinx.android.synthetic.main.activity_show_all_photos.imgDelete1
import kotlinx.android.synthetic.main.activity_show_all_photos.layoutProgress
import kotlinx.android.synthetic.main.activity_show_all_photos.tvActionButtonError
import kotlinx.android.synthetic.main.activity_show_all_photos.tvMsg
import kotlinx.android.synthetic.main.activity_show_all_photos.tvRightButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShowAllPhotosActivityTest {
    @Test
    fun photoFromTheGalleryGoesIntoTheAlbumAndIsDeleted() {
        val account = newAccount("host", "Nila")
        val album = profileTab(account).open(R.id.imgPhotos) as ShowAllPhotosActivity
        // Storage access is granted before the gallery is chosen, so picking the picture does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        album.tvRightButton.performClick()
        // The add button opens a chooser dialog, and its gallery button starts the pick activity
        // that answerGallery answers.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.galleryButton).performClick()
        answerGallery(album)
        // The first delete icon becomes visible once the uploaded picture is in the album, which
        // marks the upload as done.
        await { album.imgDelete1.takeIf { it.visibility == View.VISIBLE } }
        // The backend's image_list for this account must now hold exactly one picture.
        assertEquals(1, post("get_user_profile", "id" to account.id).getJSONArray("image_list").length())

        album.imgDelete1.performClick()
        // The icon is hidden again once the delete has gone through, and the count below confirms
        // that the backend dropped the picture.
        await { album.imgDelete1.takeIf { it.visibility == View.GONE } }
        assertEquals(0, post("get_user_profile", "id" to account.id).getJSONArray("image_list").length())
    }

    @Test
    fun photoForAFullAlbumIsRefusedWithTheServersMessage() {
        val account = newAccount("host", "Devi")
        // Six pictures are added directly through the backend, so the seventh, from the gallery,
        // is expected to be refused.
        repeat(6) { post("add_picture", "id" to account.id, "image" to picture()) }
        // The log-in comes after the pictures are added, so the album screen loads all six.
        logInAs(account)
        val album = Robolectric.buildActivity(ShowAllPhotosActivity::class.java).setup().get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        album.tvRightButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.galleryButton).performClick()
        answerGallery(album)
        // The toast must carry the server's own wording for the refusal.
        assertEquals("Your album is full", await { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun albumThatCouldNotLoadSaysSoAndLoadsOnRetry() {
        logInAs(newAccount("host", "Mira"))
        // With the device offline, the album load fails and the screen shows its error state.
        offline()
        val album = Robolectric.buildActivity(ShowAllPhotosActivity::class.java).setup().get()
        // Empty text is mapped to null, so the wait lasts until the error message appears.
        assertEquals("Try Again", await { album.tvMsg.text.toString().ifEmpty { null } })
        offline(false)
        album.tvActionButtonError.performClick()
        // After going back online and retrying, the wait ends only once the progress layout is
        // gone.
        await { album.layoutProgress.takeIf { it.visibility == View.GONE } }
    }

    @Test
    fun cameraOpensOnceItsPermissionIsGranted() {
        val screen = Robolectric.buildActivity(UploadPicture::class.java).setup().get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The permission result is delivered by hand with the camera request code, as the system
        // would do after the user agrees.
        screen.onRequestPermissionsResult(MarshMallowPermissionUtils.CAMERA_PERMISSION_REQUEST_CODE,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // nextStartedActivity returns null once no started intents are left, which ends the
        // sequence; any image-capture intent among them passes.
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivity }.any { it.action == MediaStore.ACTION_IMAGE_CAPTURE })
    }
}
