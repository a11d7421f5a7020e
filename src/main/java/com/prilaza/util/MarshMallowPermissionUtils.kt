/*
 * Wraps Android runtime permission checks and requests for the camera, external storage and phone
 * state, and holds a set of integer request codes. Each check method reports whether a permission
 * is granted right now. The matching request method asks the user with a fixed code, and the
 * answer arrives later in the activity's onRequestPermissionsResult under that code. Callers check
 * first and request only when the check returns false.
 */
package com.prilaza.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object MarshMallowPermissionUtils {
    /**
     * Each request code is distinct, so a result handler can tell which request is answering.
     */
    val EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE = 4
    val EXTERNAL_STORAGE_WRITE_PERMISSION_REQUEST_CODE = 2
    val CAMERA_PERMISSION_REQUEST_CODE = 3
    val READ_PHONE_STATE_REQUEST_CODE = 5
    val CAMERA_REQUEST_CODE = 101
    val GALLERY_REQUEST_CODE = 201
    val GOOGLE_MAP_REQUEST_CODE = 301
    val WORKING_HOURS_REQUEST_CODE = 401
    val REQUEST_CODE_SELECT_LOCATION = 1212
    val REQUEST_CODE_UPDATE_INFO = 987
    val REQUEST_REGISTER_BUSINESS = 904
    val REQUEST_CODE_UPDATE = 694

    // Function to check and request permission.
    fun checkPermissionForCamera(activity: AppCompatActivity): Boolean {
        // Reports only the current grant state and never prompts; call requestPermissionForCamera
        // when it returns false.
        val result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED

    }


    fun requestPermissionForCamera(activity: AppCompatActivity) {
        // Returns at once; the dialog result comes back asynchronously, so callers must wait for
        // the callback before using the camera.
        ActivityCompat.requestPermissions(
            activity, arrayOf(Manifest.permission.CAMERA),
            CAMERA_PERMISSION_REQUEST_CODE
        )

    }

    /**
     * Unlike the read check, this method has no version shortcut and always queries
     * checkSelfPermission.
     */
    fun checkPermissionToWriteExternalStorage(activity: AppCompatActivity): Boolean {
        val result = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return result == PackageManager.PERMISSION_GRANTED

    }

    fun requestPermissionToWriteExternalStorage(activity: AppCompatActivity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            EXTERNAL_STORAGE_WRITE_PERMISSION_REQUEST_CODE
        )

    }

    fun checkPermissionToReadExternalStorage(activity: AppCompatActivity): Boolean {
        // On API 15 and below the runtime check is skipped and true is returned.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return true
        } else {
            val result =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            return if (result == PackageManager.PERMISSION_GRANTED)
                true
            else
                false
        }
    }

    fun requestPermissionToReadExternalStorage(activity: AppCompatActivity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE
        )

    }

    fun checkPermissionToDeviceIMEI(activity: AppCompatActivity): Boolean {
        // Same API 15 shortcut as the storage read check; otherwise returns true only when
        // READ_PHONE_STATE is granted, which getDeviceIMEI needs.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return true
        } else {
            val result =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
            return if (result == PackageManager.PERMISSION_GRANTED)
                true
            else
                false
        }
    }

    fun requestPermissionToDeviceIMEI(activity: AppCompatActivity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.READ_PHONE_STATE),
            READ_PHONE_STATE_REQUEST_CODE
        )

    }
}
