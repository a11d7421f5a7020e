package com.prilaza.ui.activity.common_ui

import android.Manifest
import android.view.View
import com.prilaza.R
import com.prilaza.await
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.ui.activity.signup.answerGallery
import com.prilaza.ui.fragment.open
import com.prilaza.ui.fragment.profileTab
import kotlinx.android.synthetic.main.activity_show_all_photos.imgDelete1
import kotlinx.android.synthetic.main.activity_show_all_photos.tvRightButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShowAllPhotosActivityTest {
    @Test
    fun photoFromTheGalleryGoesIntoTheAlbumAndIsDeleted() {
        val account = newAccount("host", "Nila")
        val album = profileTab(account).open(R.id.imgPhotos) as ShowAllPhotosActivity
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        album.tvRightButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.galleryButton).performClick()
        answerGallery(album)
        await { album.imgDelete1.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(1, post("get_user_profile", "id" to account.id).getJSONArray("image_list").length())

        album.imgDelete1.performClick()
        await { album.imgDelete1.takeIf { it.visibility == View.GONE } }
        assertEquals(0, post("get_user_profile", "id" to account.id).getJSONArray("image_list").length())
    }
}
