/*
 * Runtime-permission helpers: one asks for the camera permission only when it is missing, the
 * other reports whether every listed permission is currently granted.
 */
package com.prilaza.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

object Permission {

    fun camera(activity: AppCompatActivity) {

        if (!MarshMallowPermissionUtils.checkPermissionForCamera(activity)) {
            MarshMallowPermissionUtils.requestPermissionForCamera(activity)

        }
    }

    /**
     * Stops at the first permission not granted; with no permissions passed the loop never runs
     * and the result is true.
     */
    fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
