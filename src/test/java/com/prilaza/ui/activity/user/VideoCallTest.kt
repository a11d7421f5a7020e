/*
 * Drives video calls between a host and a user from end to end. Each test makes both accounts and
 * marks the host online. dial opens the host's profile as the user and taps the call button. ring
 * opens the screen from the single push the host receives, and answer taps answer as the host and
 * opens both call screens. Because one process plays both phones, each step first logs in as the
 * side that acts, and a side gets its pushes only when deliverPushes is called for it. Time moves
 * on only when the main looper is idled.
 */
package com.prilaza.ui.activity.user

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.iid.FirebaseInstanceId
import com.mivilin.notifications.RegistrationIntentService
import backend.BackendServer
import com.prilaza.Account
import com.prilaza.R
import com.prilaza.await
import com.prilaza.deliverPushes
import com.prilaza.hostDashboard
import com.prilaza.launch
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.openFromProfile
import com.prilaza.post
import com.prilaza.startedScreen
import com.prilaza.tokbox.NewOpenTok
import com.prilaza.tokbox.tokbox_message.message.SignalMessage
import com.prilaza.ui.activity.SplashActivity
import com.prilaza.ui.activity.common_ui.HostReportActivity
import com.prilaza.ui.fragment.host.ReportDatewiseFragment
import com.prilaza.ui.activity.host.CallRevActivity
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.util.MyPreferenceStore
import com.razorpay.Checkout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A user video-calls a host: both sides run in this one process, switching log-ins. */
@RunWith(RobolectricTestRunner::class)
class VideoCallTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in accounts before every test, so each test starts with two fresh accounts.
     */
    private lateinit var host: Account
    private lateinit var user: Account

    @Before
    fun accounts() {
        // a device plays the ringtone, which Robolectric has no media for (this one plays for a day)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(86_400_000, 0) }
        host = newAccount("host", "Asha")
        user = newAccount("user", "Ravi")
        post("user_online_status", "id" to host.id, "status" to "online")  // the heartbeat of her open app
    }

    /** The user has bought 100 coins (the checkout paid). */
    private fun buyCoins() {
        // nanoTime gives each purchase its own transaction id, so a test may buy more than once.
        val txn = "pay_${System.nanoTime()}"
        post("order_confrimation", "id" to user.id, "item_id" to "c1", "amount" to "99", "json_response" to txn, "txn_id" to txn,
            "status" to "success", "payment_gatway" to "razorpay")
    }

    /** The user calls the host with the call button of her profile: the dialler. */
    private fun dial(): CallDialActivity {
        logInAs(user)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val profile = launch(Intent(app, HostProfileActivity::class.java).putExtra("user_id", host.id)) as HostProfileActivity
        // The name check waits for the profile's reply to load before the call button is tapped.
        await { profile.findViewById<TextView>(R.id.tvName).text.takeIf { it == host.name } }
        profile.findViewById<View>(R.id.btnVideoCall).performClick()
        // The intent the profile started is launched and must be the dialler.
        return launch(startedScreen(profile)!!) as CallDialActivity
    }

    /** The host's phone rings: the screen the pushed call opens. */
    private fun ring() = launch(deliverPushes(host).single()) as CallRevActivity

    /** The host answers [rev] and both call screens show the other side: the host's (its controller) and the user's. */
    private fun answer(rev: CallRevActivity): Pair<ActivityController<NewOpenTok>, NewOpenTok> {
        logInAs(host)
        rev.findViewById<View>(R.id.imbCallAnswer).performClick()
        // The host's call screen is built from the intent the answer started. It is kept as a
        // controller so tests can recreate or destroy it.
        val hostCall = Robolectric.buildActivity(NewOpenTok::class.java, await { startedScreen(rev) }).setup()
        logInAs(user)
        // The answer pushes the user, and her single push opens her call screen.
        val userCall = launch(deliverPushes(user).single()) as NewOpenTok
        // Both sides count as connected once each subscriber container holds one view.
        await { listOf(userCall, hostCall.get()).all { it.findViewById<ViewGroup>(R.id.subscriber_container).childCount == 1 }.takeIf { it } }
        return hostCall to userCall
    }

    private fun callTime(call: NewOpenTok) = call.findViewById<TextView>(R.id.tvCallDuration).text.toString()

    private fun toast(text: String) = await { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    /** Clicks the first row of [list] once the reply has filled it. */
    private fun pickFirst(list: RecyclerView) = await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()

    /** The device of [account] registers its push token, as the dashboard starts it after log-in. */
    private fun registerDevice(account: Account) {
        logInAs(account)
        // Only create runs, and the services the dashboard starts then wait in the shadow's
        // started-service queue.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).create().get()
        // generateSequence pops started services until it meets the registration service, and
        // first throws if none was started.
        val service = generateSequence { shadowOf(dashboard).nextStartedService }.first { it.component!!.className == RegistrationIntentService::class.java.name }
        // The log count is taken before the service runs, so only a new reply line ends the wait
        // below.
        val replies = ShadowLog.getLogsForTag("mStr_Message ").size
        // Runs the registration service on the intent the dashboard sent.
        Robolectric.buildIntentService(RegistrationIntentService::class.java, service).handleIntent()
        await { ShadowLog.getLogsForTag("mStr_Message ").takeIf { it.size > replies } }
    }

    @Test
    fun userCallsHostTheyTalkAndHeSendsAGiftThenSeesWhatTheCallCost() {
        // Both devices register so that pushes can reach each account.
        registerDevice(host)
        registerDevice(user)
        buyCoins()
        dial()
        val rev = ring()
        // The last push sent went to this device's token, the one registered above.
        assertEquals(FirebaseInstanceId.getInstance().token, BackendServer.start().pushes().last().token)

        val (hostScreen, userCall) = answer(rev)
        val hostCall = hostScreen.get()
        // Order matters: the chat check below expects the user's screen first.
        val calls = listOf(userCall, hostCall)

        userCall.findViewById<View>(R.id.imgChat).performClick()
        userCall.findViewById<EditText>(R.id.message_edit_text).setText("Hello")
        userCall.findViewById<View>(R.id.tvSendMessage).performClick()
        val chats = calls.map { it.findViewById<ListView>(R.id.message_history_list_view).adapter }
        await { chats.all { it.count == 1 }.takeIf { it } }
        // The sender's own message is local on her screen and remote on the host's.
        assertEquals(listOf(false, true), chats.map { (it.getItem(0) as SignalMessage).isRemote })

        userCall.findViewById<View>(R.id.giftsList).performClick()
        pickFirst(userCall.findViewById(R.id.recycler_view))
        // The gift reaches the host's screen only when her push is delivered.
        deliverPushes(host)
        assertEquals(View.VISIBLE, hostCall.findViewById<View>(R.id.imgSentGift).visibility)

        logInAs(host)
        hostCall.findViewById<View>(R.id.requestAGift).performClick()
        pickFirst(hostCall.findViewById(R.id.recycler_view))
        deliverPushes(user)
        // By this message, the first gift in the host's request list is the 5-coin one.
        assertEquals("Asha asks you for a gift of 5 coins", userCall.findViewById<TextView>(R.id.msgRequestGift).text)

        logInAs(user)
        userCall.findViewById<View>(R.id.buyCoins).performClick()
        // The checkout is armed before the plan is picked, so this in-call purchase pays and adds
        // 100 coins.
        Checkout.succeedNextPayment()
        pickFirst(userCall.findViewById(R.id.recycler_viewBuyCoins))
        toast("100 coins added to your wallet")

        // 57 seconds of call time pass before the hang-up, and the summary below charges 10 coins
        // for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57))
        userCall.findViewById<View>(R.id.imbCallDecline).performClick()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        val network = shadowOf(connectivity)
        // The network is cut before the summary screen launches, so its first request shows the
        // connectivity message. The network is put back before the retry.
        network.setActiveNetworkInfo(null)
        val summary = launch(await { startedScreen(userCall) }) as CallCompletedActivity
        assertTrue(hostCall.isFinishing)
        assertEquals("Please check internet connectivity", summary.findViewById<TextView>(R.id.tvMsg).text)
        network.setActiveNetworkInfo(online)
        summary.findViewById<View>(R.id.tvActionButtonError).performClick()
        // The coin text stays empty until the retried reply arrives.
        await { summary.findViewById<TextView>(R.id.tvCoinsDetected).text.takeIf { it.isNotEmpty() } }
        assertEquals("10 coins", summary.findViewById<TextView>(R.id.tvCoinsDetected).text)
        // 185 = 100 bought before the call + 100 bought during it − 5 for the gift − 10 for the
        // call.
        assertEquals("You have left 185 coins", summary.findViewById<TextView>(R.id.tvRemainsCoins).text)
        // Once delivered, the host's push posts a notification whose tap opens the splash screen.
        deliverPushes(host)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals(SplashActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        summary.findViewById<View>(R.id.tvRateHer).performClick()
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        rating.findViewById<View>(R.id.tvButton).performClick()
        // Submitting the rating closes the dialog.
        assertFalse(rating.isShowing)
        summary.findViewById<View>(R.id.tvReport).performClick()
        toast("You reported Asha")

        // The host's income report for today shows what this call brought her: 10 coins from the
        // call, 5 from the gift and the report just filed.
        val reports = hostDashboard(host).openFromProfile(R.id.rlIncomeReport) as HostReportActivity
        // The date-wise fragment's view is awaited because it is added after the report screen
        // starts.
        val today = await { reports.supportFragmentManager.fragments.filterIsInstance<ReportDatewiseFragment>().firstOrNull()?.view }
        await { today.findViewById<TextView>(R.id.tvCoinFromCall).text.takeIf { it == "10" } }
        assertEquals(listOf("5", "Complints(1)"), listOf(R.id.tvCoinFromGift, R.id.tvNoOfComplaints).map { today.findViewById<TextView>(it).text })
    }

    @Test
    fun userHangsUpAtOnceAndBothScreensLetGoOfTheCall() {
        buyCoins()
        dial()
        val (hostCall, userCall) = answer(ring())
        userCall.findViewById<View>(R.id.imbCallDecline).performClick()
        // Ten seconds pass after the hang-up, yet the clock still reads 00:00, so no tick was
        // counted once the call ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("00:00", callTime(userCall))
        assertTrue(userCall.isFinishing && hostCall.get().isFinishing)
        // Destroying the host's screen empties its own video container.
        assertEquals(0, hostCall.destroy().get().findViewById<ViewGroup>(R.id.publisher_container).childCount)
    }

    @Test
    fun theHostsScreenIsMadeAgainAndTheCallTimeStillCountsInSeconds() {
        buyCoins()
        dial()
        val (hostCall, userCall) = answer(ring())
        logInAs(host)
        // Recreating the host's screen reconnects her, and the user's subscriber container is
        // awaited until it holds one view again.
        hostCall.recreate()
        await { userCall.findViewById<ViewGroup>(R.id.subscriber_container).childCount.takeIf { it == 1 } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_500))  // each tick's frame takes the clock on a little
        // 10.5 seconds of looper time must read 00:10, one step per second even after the
        // recreate.
        assertEquals("00:10", callTime(userCall))
    }

    @Test
    fun aCallWithoutItsRoomStillRings() {
        logInAs(host)
        // The intent carries only the caller's name and no call room, yet the screen still opens
        // and shows the name.
        val rev = launch(Intent(app, CallRevActivity::class.java).putExtra("caller_name", "Ravi")) as CallRevActivity
        assertEquals("Ravi", rev.findViewById<TextView>(R.id.tvCallerName).text)
    }

    @Test
    fun userWithoutCoinsIsSentToBuyCoins() {
        val dial = dial()
        // No coins were bought, so the dialler starts the coin shop instead of calling.
        assertEquals(BuyCoinsActivity::class.java.name, await { startedScreen(dial) }.component!!.className)
    }

    @Test
    fun hostDeclinesAndTheUserIsTold() {
        buyCoins()
        dial()
        val rev = ring()
        logInAs(host)
        rev.findViewById<View>(R.id.imbCallDecline).performClick()
        assertEquals(HostDashboardActivity::class.java.name, await { startedScreen(rev) }.component!!.className)
        // After the dashboard, the declined call has left no further screen waiting.
        assertNull(startedScreen(rev))
        // The user learns of the decline through her single push, which opens the declined screen.
        assertEquals(CallDeclinedActivity::class.java.name, deliverPushes(user).single().component!!.className)
    }

    @Test
    fun userHangsUpBeforeAnAnswerAndTheHostStopsRinging() {
        buyCoins()
        val dial = dial()
        val rev = ring()
        dial.findViewById<View>(R.id.imgDecline).performClick()
        await { dial.isFinishing.takeIf { it } }
        // Hanging up before an answer leaves the stored online status at online.
        assertEquals("online", MyPreferenceStore.getPreference(app).getString(MyPreferenceStore.PREF_USER_ONLINE_STATUS))
        deliverPushes(host)
        // The host's ringing screen finishes once the push for the cancelled call is delivered.
        assertTrue(rev.isFinishing)
    }
}
