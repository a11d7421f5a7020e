/*
 * Tests the BackgroundTask heartbeat service. Started twice, it sends one beat in ten seconds, and
 * none once destroyed. A host's beat makes her show as Online in a user's host list. beatsIn10s
 * swaps a new Volley queue into the service, counts the requests queued on it, then moves the main
 * looper's clock ten seconds ahead.
 */
package com.prilaza.ui.activity.user

import android.os.Looper
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.prilaza.R
import com.prilaza.await
import com.prilaza.background.BackgroundTask
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.discover
import com.prilaza.ui.newList
import com.prilaza.ui.row
import com.prilaza.ui.startDevice
import com.prilaza.ui.text
import com.prilaza.util.MyPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /** The heartbeats [service] sends in the next ten seconds. */
    private fun beatsIn10s(service: BackgroundTask): Int {
        var sent = 0
        // The queue is swapped before the clock moves, so only beats sent during the next ten
        // seconds are counted.
        service.queue = Volley.newRequestQueue(service).apply {
            addRequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent++ }
        }
        // idleFor runs every main-looper task that falls due within the ten seconds, delayed ones
        // included, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        return sent
    }

    @Test
    fun theHeartbeatBeatsOnceHoweverOftenStartedAndStopsWithItsService() {
        logInAs(newAccount("user", "Omar"))
        // One created service gets two start commands, ids 1 and 2; a single beat shows that the
        // second start did not add a second loop.
        val heartbeat = Robolectric.buildService(BackgroundTask::class.java).create().startCommand(0, 1).startCommand(0, 2)
        assertEquals(1, beatsIn10s(heartbeat.get()))
        // After destroy, a new queue is counted again, so any beat would have to come from a loop
        // that outlived the service.
        assertEquals(0, beatsIn10s(heartbeat.destroy().get()))
    }

    @Test
    fun theHostsHeartbeatShowsHerOnlineInTheUsersHostList() {
        val host = newAccount("host", "Lani", country = "Palau")
        logInAs(host)
        // The Profile tab's switch, turned on.
        MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication()).putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS, "online")
        startDevice()
        val hostHome = Robolectric.buildActivity(HostDashboardActivity::class.java).setup().get()
        // The host dashboard starts the heartbeat service, but Robolectric only records the
        // intent, so the service is built and started by hand from it.
        val heartbeat = shadowOf(hostHome).nextStartedService
        assertEquals(BackgroundTask::class.java.name, heartbeat.component!!.className)
        Robolectric.buildService(BackgroundTask::class.java, heartbeat).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The backend reports the status as "Online", the same text the user's host list must
        // show.
        await { post("user_profile", "user_id" to host.id).getString("online_status").takeIf { it == "Online" } }

        // Logging in as a user changes the session, so the host list below is fetched as that
        // user.
        logInAs(newAccount("user", "Omar"))
        val hosts = newList(discover(), R.id.rvHostList)
        // row finds the host's row by the name "Lani" and reads its status text.
        assertEquals("Online", row(hosts, R.id.tvName, "Lani").text(R.id.tvOnlineStatus))
    }
}
