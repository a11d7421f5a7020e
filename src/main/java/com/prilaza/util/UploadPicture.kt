/*
 * Activity that starts a camera capture as soon as it is created, asking for the camera permission
 * first when needed, and also handles gallery results for GALLERY_REQUEST_CODE. The returned
 * picture is turned into a bitmap, then into a string through Utils.getStringImage, and the
 * activity closes itself with onBackPressed. Results go back through companion-object fields that
 * other screens can read after it closes. Control runs onCreate, then capture or a permission
 * request, then onRequestPermissionsResult relaunching capture, then onActivityResult storing the
 * output.
 */
package com.prilaza.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.prilaza.R
import java.io.FileNotFoundException
import java.io.InputStream

class UploadPicture : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        takeImageFromCamera()
        // The "pos" extra defaults to 0 when absent and is kept in the shared companion field.
        position = intent.getIntExtra("pos", 0)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun takeImageFromCamera() {
        if (MarshMallowPermissionUtils.checkPermissionForCamera(this)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, MarshMallowPermissionUtils.CAMERA_REQUEST_CODE)

        } else {
            // Without the permission, this call only asks for it; onRequestPermissionsResult
            // launches the camera once it is granted.
            MarshMallowPermissionUtils.requestPermissionForCamera(this)

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Capture restarts only if this is the camera permission request and the permission is now
        // held; after a denial no capture is started.
        if (requestCode == MarshMallowPermissionUtils.CAMERA_PERMISSION_REQUEST_CODE &&
            MarshMallowPermissionUtils.checkPermissionForCamera(this)) {
            takeImageFromCamera()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results fall through, leaving the companion fields as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MarshMallowPermissionUtils.CAMERA_REQUEST_CODE) {

                if (data == null) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }
                val extras = data.extras
                // The camera returns its picture as a small thumbnail under the "data" extra.
                val selectedImage = extras!!.get("data")
                selectedThumbBitmap = selectedImage as Bitmap
                if (selectedThumbBitmap != null)
                    mProfileImage = Utils.getStringImage(selectedThumbBitmap!!)
                else
                  mProfileImage = ""

                // Only the camera branch sets this flag; the gallery branch leaves it unchanged.
                isUpload = true

                onBackPressed()

            } else if (requestCode == MarshMallowPermissionUtils.GALLERY_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }

                var `is`: InputStream?
                try {
                    // First pass reads only the image bounds
                    `is` = contentResolver.openInputStream(data.data)
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(`is`, null, options)
                    `is`?.close()

                    // The decoder reports -1 for both sizes when the stream is not a decodable
                    // image.
                    if (options.outWidth == -1 || options.outHeight == -1) {
                        Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                        return
                    }
                    val maxDimens = Utils.dpToPx(this, 100)
                    // Example: if dpToPx gives 300 and the image is 4000x3000, the wider side
                    // gives 4000/300 = 13; the decoder rounds this down to a power of two, 8,
                    // giving 500x375.
                    if (options.outWidth > maxDimens || options.outHeight > maxDimens) {
                        options.inSampleSize = if (options.outHeight > options.outWidth) options.outHeight / maxDimens
                        else options.outWidth / maxDimens
                    }

                    // The first stream was consumed and closed, so the full decode needs a new
                    // one.
                    options.inJustDecodeBounds = false
                    `is` = contentResolver.openInputStream(data.data)
                    selectedThumbBitmap = BitmapFactory.decodeStream(`is`, null, options)
                    `is`?.close()
                    if (selectedThumbBitmap != null)
                        mProfileImage = Utils.getStringImage(selectedThumbBitmap!!)
                    else
                        mProfileImage = ""
                    onBackPressed()
                } catch (e: FileNotFoundException) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * These fields are static, so they outlive each activity instance and are shared by all of
     * them.
     */
    companion object {
        var isUpload: Boolean = false
        var selectedThumbBitmap: Bitmap? = null
        var mProfileImage: String = ""
        /**
         * Inside the companion, javaClass is the companion's own class, so the name ends in
         * "$Companion".
         */
        val TAG: String = javaClass.name
        var position: Int = 0
    }
}
