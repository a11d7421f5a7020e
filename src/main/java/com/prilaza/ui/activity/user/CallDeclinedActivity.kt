/*
 * Marks the user's stored online status as "online" when this screen opens. When the launching
 * intent's "call" extra equals "decline", it runs a three-second countdown and closes the screen
 * when the countdown ends.
 */
package com.prilaza.ui.activity.user

import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import com.prilaza.R
import com.prilaza.util.MyPreferenceStore
import java.util.Locale
import java.util.concurrent.TimeUnit

class CallDeclinedActivity : AppCompatActivity() {
    private var yourCountDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_declined)
        MyPreferenceStore.getPreference(this).putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS, "online")
        // A missing intent or extra becomes "", which never matches "decline", so the screen then
        // stays open until something else closes it.
        val status = intent?.getStringExtra("call") ?: ""
        if (status == "decline") {
            counter(3)
        }
    }

    fun counter(time_left: Long) {

        var tleft = time_left
        // Converts seconds to milliseconds: counter(3) gives 3000 ms with 1000 ms ticks, so
        // onFinish runs about three seconds after start.
        tleft *= 1000
        yourCountDownTimer = object : CountDownTimer(tleft, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                String.format(
                        Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60)
            }

            override fun onFinish() {
                finish()
            }
        }.start()
    }
}
