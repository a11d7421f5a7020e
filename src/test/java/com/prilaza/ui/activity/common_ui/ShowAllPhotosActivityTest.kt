package com.prilaza.ui.activity.common_ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.prilaza.R
import com.prilaza.await
import com.prilaza.newAccount
import com.prilaza.post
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
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ShowAllPhotosActivityTest {
    @Test
    fun photoFromTheGalleryGoesIntoTheAlbumAndIsDeleted() {
        val account = newAccount("host", "Nila")
        val album = profileTab(account).open(R.id.imgPhotos) as ShowAllPhotosActivity
        val photo = ByteArrayOutputStream()
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo)
        val uri = Uri.parse("content://media/external/images/media/40")
        shadowOf(album.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(photo.toByteArray()) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        album.tvRightButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.galleryButton).performClick()
        val gallery = shadowOf(album).nextStartedActivityForResult
        shadowOf(album).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
        await { album.imgDelete1.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(1, post("get_user_profile", "id" to account.id).getJSONArray("image_list").length())

        album.imgDelete1.performClick()
        await { album.imgDelete1.takeIf { it.visibility == View.GONE } }
        assertEquals(0, post("get_user_profile", "id" to account.id).getJSONArray("image_list").length())
    }
}
