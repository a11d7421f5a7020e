/*
 * Provides showProgress, which takes an activity and performs no work.
 */
package com.prilaza.util

import androidx.appcompat.app.AppCompatActivity

object LoadingDataProgress {

    fun showProgress(activity: AppCompatActivity) {
    }
}
