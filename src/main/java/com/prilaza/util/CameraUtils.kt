package com.prilaza.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Where the camera app saves a picture taken for the app. */
object CameraUtils {
    const val MEDIA_TYPE_IMAGE = 1

    /** A new file in the pictures folder for a picture ([type] 1), or null if the folder can't be made. */
    fun getOutputMediaFile(type: Int): File? {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Prilaza")
        if (!dir.exists() && !dir.mkdirs()) return null
        if (type != MEDIA_TYPE_IMAGE) return null
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return File(dir, "IMG_$stamp.jpg")
    }

    fun getOutputMediaFileUri(context: Context?, file: File?): Uri = Uri.fromFile(file)
}
