package com.prilaza

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import com.android.volley.RequestQueue
import com.prilaza.app.AppController
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [value] gives something (a reply from the backend has come), for 10 s at most. */
fun <T> await(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("nothing came within 10 s")
}

/** The next screen of the app that [activity] started, passing over the system's permission requests. */
fun startedScreen(activity: Activity): Intent? =
    generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }

/** Starts the screen that [intent] names, as the system would. */
fun launch(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<out Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The addresses of the requests that [queue] finishes (their replies delivered) from now on. */
fun finishedRequests(queue: RequestQueue = AppController.instance!!.requestQueue): MutableList<String> =
    mutableListOf<String>().also { done -> queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { done += it.url }) }

/** Runs [steps] while the backend stand-in holds its replies, so that none comes before they are done. */
fun <T> withRepliesHeld(steps: () -> T): T = synchronized(BackendServer.start()) { steps() }
