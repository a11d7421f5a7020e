/*
 * Gathers Android helpers for activities: reading a device identifier, validating email text,
 * hiding the soft keyboard, sharing or rating the app, reading the version name, drawing a random
 * number and running a countdown. Most take the calling activity or context and work through its
 * system services or startActivity. The only shared state is the timer reference that counter
 * writes.
 */
package com.prilaza.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.CountDownTimer
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Patterns
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.prilaza.R

import java.util.Random
import java.util.Locale
import java.util.concurrent.TimeUnit

object AppHelper {
    /**
     * Holds the timer most recently started by counter; each call replaces it.
     */
    private var yourCountDownTimer: CountDownTimer? = null

    /**
     * Requires READ_PHONE_STATE to be granted first (see checkPermissionToDeviceIMEI), because
     * TelephonyManager.getDeviceId throws SecurityException without it.
     */
    fun getDeviceIMEI(activity: AppCompatActivity): String? {
        var deviceUniqueIdentifier: String? = null
        val tm =
            activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (null != tm) {
            deviceUniqueIdentifier = tm.deviceId

        }
        // When the telephony id is null or empty, falls back to Settings.Secure.ANDROID_ID, so the
        // result may be either kind of identifier.
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length) {
            deviceUniqueIdentifier = Settings.Secure.getString(
                activity.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }
        return deviceUniqueIdentifier
    }

    fun isValidEmail(email: String): Boolean {
        // Uses the platform email pattern and requires the whole string to match, so leading or
        // trailing spaces fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun hideKeyboard(activity: AppCompatActivity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        //Find the currently focused view, so we can grab the correct window token from it.
        val view = activity.currentFocus
        imm!!.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun shareApp(activity: AppCompatActivity) {
        // Any failure, such as no app accepting ACTION_SEND, is caught and ignored, so the call
        // returns silently.
        try {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
            share.putExtra(
                Intent.EXTRA_TEXT, ("\n"
                        + "Please share and download. Get it for free at \n"
                        + "https://play.google.com/store/apps/details?id="
                        + activity.application?.packageName
                        + "\n" + "\n")
            )
            activity.startActivity(Intent.createChooser(share, "Share via"))
        } catch (e: Exception) {
        }
    }

    fun counter(seconds: Long, finished: () -> Unit) {
        // Total time is seconds times 1000 ms, with a tick each second; for 30 it runs 30000 ms
        // and then calls finished.
        yourCountDownTimer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Formats the remaining time as mm:ss; 75000 ms gives minutes 1 and seconds 15,
                // printed as 01:15.
                String.format(
                    Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                )
            }

            override fun onFinish() {
                finished()
            }
        }.start()
    }

    fun generateRandomNumber():Int {
        // Returns 0 through 99999 inclusive, from a new Random on each call.
        return Random().nextInt(100000)
    }

    fun getAppVersion(context:Context): String {
        var version = ""
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)

            version = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // On a missing package the stack trace is printed and the empty initial version is
            // returned.
            e.printStackTrace()
        }

        return version
    }

    fun rateApp(context:Context) {
        // Tries the market: scheme first so an installed store app opens the listing.
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // With no app for market: links, opens the same listing over http, usually in a
            // browser.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
                )
            )
        }

    }
}
