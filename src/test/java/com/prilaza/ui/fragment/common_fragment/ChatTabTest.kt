/*
 * Drives the Chat tab of both dashboards under Robolectric. Each test seeds accounts, messages or
 * calls through post and newAccount, opens a page, then reads or clicks its rows. chatPage stores
 * the built activity in dashboard, so startedScreen(dashboard) after a click refers to the last
 * one built. messagePage keeps the ActivityController in screen instead, so a test can pause,
 * resume or switch tabs on it. The blocks passed to await give null until the backend's reply has
 * filled the screen.
 */
package com.prilaza.ui.fragment.common_fragment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.RequestQueue
import com.google.android.material.tabs.TabLayout
import com.prilaza.Account
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.await
import com.prilaza.finishedRequests
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.startedScreen
import com.prilaza.ui.awaitPicture
import com.prilaza.ui.picture
import com.prilaza.ui.rebind
import com.prilaza.withRepliesHeld
import com.prilaza.ui.activity.common_ui.MessageChatActivity
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.ui.activity.user.HostProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The Chat tab of both dashboards: its Message page (conversations) and Video page (calls). */
@RunWith(RobolectricTestRunner::class)
class ChatTabTest {
    /**
     * Replaced by each chatPage call, so a row click must be followed by startedScreen before the
     * next chatPage call.
     */
    private lateinit var dashboard: Activity
    /**
     * Set only by messagePage, and kept as the controller rather than the activity so lifecycle
     * steps can be driven on it.
     */
    private lateinit var screen: ActivityController<DashboardActivity>

    /** Logs [account] in, opens its dashboard, the Chat tab and its page [page] (0 Message, 1 Video) with the list [list]. */
    private fun chatPage(account: Account, page: Int, list: Int): View {
        logInAs(account)
        dashboard = Robolectric.buildActivity(
            if (account.type == "host") HostDashboardActivity::class.java else DashboardActivity::class.java).setup().get()
        dashboard.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // The inner tab layout can only be found once the Chat tab's fragment is shown, hence the
        // await before selecting the page.
        await { dashboard.findViewById<TabLayout>(R.id.tab_layout22) }.getTabAt(page)!!.select()
        // The list's parent is returned so callers can also reach views beside the list, such as
        // tvMsg.
        return await { dashboard.findViewById<ViewPager>(R.id.viewPager22).findViewById<RecyclerView>(list) }.parent as View
    }

    /** Logs [user] in and opens the Chat tab of her dashboard [screen]: its Message page, once that has asked for the conversations. */
    private fun messagePage(user: Account): MessageHistoryFragment {
        logInAs(user)
        screen = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        screen.get().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // Runs the tab switch's transaction at once, so ChatFragment is already in R.id.container
        // for the cast below.
        screen.get().supportFragmentManager.executePendingTransactions()
        val chat = screen.get().supportFragmentManager.findFragmentById(R.id.container) as ChatFragment
        // The fragment is returned only once its queue is non-null, so callers can add listeners
        // to it or read its requests straight away.
        return await { chat.childFragmentManager.fragments.filterIsInstance<MessageHistoryFragment>().firstOrNull()?.takeIf { it.queue != null } }
    }

    /** The texts of row [pos] of the list [id] in [page], once the backend's reply has filled it. */
    private fun row(page: View, id: Int, pos: Int, vararg views: Int): List<String> {
        val list = page.findViewById<RecyclerView>(id)
        // A holder exists at pos only after the adapter has bound that row.
        val holder = await { list.findViewHolderForAdapterPosition(pos) }
        // A view that is not VISIBLE reads as "", so a hidden badge compares equal to an empty
        // string.
        return views.map { holder.itemView.findViewById<TextView>(it).let { v -> if (v.visibility == View.VISIBLE) v.text.toString() else "" } }
    }

    @Test
    fun theConversationShowsInBothMessagePagesAndOpensTheChat() {
        val host = newAccount("host", "Asha")
        val user = newAccount("user", "Ravi")
        post("send_message", "id" to user.id, "user_id" to host.id, "message" to "Hello Asha")

        val userPage = chatPage(user, 0, R.id.recylerview)
        // On the sender's side the unread count is hidden and reads as "".
        assertEquals(listOf("Asha", "Hello Asha", ""), row(userPage, R.id.recylerview, 0, R.id.tvName, R.id.tvLastMessage, R.id.tvNumberOfMessage))

        val hostPage = chatPage(host, 0, R.id.recylerview)
        // The receiving host sees the sender's name and an unread count of 1.
        assertEquals(listOf("Ravi", "Hello Asha", "1"), row(hostPage, R.id.recylerview, 0, R.id.tvName, R.id.tvLastMessage, R.id.tvNumberOfMessage))
        hostPage.findViewById<RecyclerView>(R.id.recylerview).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chat = startedScreen(dashboard)!!
        assertEquals(MessageChatActivity::class.java.name, chat.component!!.className)
        // The chat screen gets the other party's id under the extra key "userID".
        assertEquals(user.id, chat.getStringExtra("userID"))
    }

    /** [user] buys coins and calls [host], who answers; the call ends after 30 s. */
    private fun finishedCall(user: Account, host: Account) {
        // Coins are bought first because the backend's video_call answers no_coin while the
        // caller's coins are below the host's rate; nanoTime gives each order its own transaction
        // id.
        post("order_confrimation", "id" to user.id, "item_id" to "c1", "status" to "success", "txn_id" to "txn-${System.nanoTime()}")
        post("video_call", "id" to user.id, "user_id" to host.id)
        post("video_call_status", "id" to host.id, "user_id" to user.id, "status" to "answer")
        // The backend charges the seconds at the host's rate, rounded up to whole coins and capped
        // at the caller's balance. For example, at 10 coins a minute, (30 × 10 + 59) / 60 = 5.
        post("call_completed", "id" to user.id, "user_id" to host.id, "seconds" to "30", "call_id" to "1206")
    }

    @Test
    fun aFinishedCallShowsInBothVideoPagesAndOpensTheOthersProfile() {
        val host = newAccount("host", "Asha")
        val user = newAccount("user", "Ravi")
        finishedCall(user, host)

        // Each side is checked in turn: the user's Video page must open HostProfileActivity and
        // the host's must open UserProfileActivity, each with the other's id under "user_id".
        for ((account, other, profile) in listOf(Triple(user, host, HostProfileActivity::class.java), Triple(host, user, UserProfileActivity::class.java))) {
            val page = chatPage(account, 1, R.id.recycler_view)
            assertEquals(listOf(other.name), row(page, R.id.recycler_view, 0, R.id.tvName))
            page.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val opened = startedScreen(dashboard)!!
            assertEquals(profile.name, opened.component!!.className)
            assertEquals(other.id, opened.getStringExtra("user_id"))
        }
    }

    @Test
    fun aRowReusedForSomeoneWithoutAPictureShowsNoneOfTheLastPerson() {
        val host = newAccount("host", "Asha")
        val ravi = newAccount("user", "Ravi")
        val noor = newAccount("user", "Noor", pictured = false)
        for (user in listOf(ravi, noor)) post("send_message", "id" to user.id, "user_id" to host.id, "message" to "Hello Asha")
        /** What Ravi's row of page [page] (list [id]) shows once his picture came and the row is bound to Noor. */
        fun raviRowReusedForNoor(page: Int, id: Int, placeholder: Int): Int {
            val list = chatPage(host, page, id).findViewById<RecyclerView>(id)
            // return@await null makes the whole block give null while either of the first two
            // holders is missing, so both rows are bound before one is picked.
            val rows = await { (0..1).map { list.findViewHolderForAdapterPosition(it)?.itemView ?: return@await null } }
            // Ravi's row is found by its name, because the order of the two rows is not fixed
            // here.
            val row = rows.first { it.findViewById<TextView>(R.id.tvName).text == "Ravi" }
            row.awaitPicture(R.id.imgUser, placeholder)
            // 1 - index gives the other position (0 to 1, 1 to 0), which is Noor's row, and
            // rebinds Ravi's view to it.
            row.rebind(list, 1 - rows.indexOf(row))
            return row.picture(R.id.imgUser)
        }
        // Rebound to Noor, the row must show the placeholder rather than Ravi's picture already
        // loaded into it.
        assertEquals(R.drawable.ic_default_female, raviRowReusedForNoor(0, R.id.recylerview, R.drawable.ic_default_female))

        // Calls are added only now, so the Video page has both rows.
        for (user in listOf(ravi, noor)) finishedCall(user, host)
        // On the Video page the placeholder passed is 0, and the rebound row must read 0 as well.
        assertEquals(0, raviRowReusedForNoor(1, R.id.recycler_view, 0))
    }

    @Test
    fun emptyPagesSayThereIsNothingYet() {
        val user = newAccount("user", "Ravi")
        val page = chatPage(user, 0, R.id.recylerview)
        // ifEmpty { null } keeps the block null while tvMsg is still empty, so the text is
        // compared only after the reply has set it.
        assertEquals("No messages yet", await { page.findViewById<TextView>(R.id.tvMsg).text.toString().ifEmpty { null } })
        val video = chatPage(user, 1, R.id.recycler_view)
        assertEquals("No video calls yet", await { video.findViewById<TextView>(R.id.tvMsg).text.toString().ifEmpty { null } })
    }

    @Test
    fun theChatTabLeftBeforeItsRepliesCameTakesItsPagesAlong() {
        val user = newAccount("user", "Ravi")
        // done is taken before the page opens; polls comes from the Message page's own queue,
        // inside withRepliesHeld's block.
        val done = finishedRequests()
        val polls = withRepliesHeld {
            finishedRequests(messagePage(user).queue!!).also {
                // Tab index 3 leaves the Chat tab, and executePendingTransactions makes the switch
                // take effect before the block ends.
                screen.get().findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
                screen.get().supportFragmentManager.executePendingTransactions()
            }
        }
        // Waits until both the chat poll and the user's call history request have finished, so the
        // check below runs after their replies reached a tab already left.
        await { true.takeIf { Const.URL_CHAT_MESSAGE in polls && Const.URL_HISTORY_FOR_USER in done } }
        assertTrue(screen.get().supportFragmentManager.fragments.none { it is MessageHistoryFragment || it is VideoCallHistroyFragment })
    }

    @Test
    fun theMessagePageStillAsksOnceASecondAfterAPause() {
        var asked = 0
        // The listener is added after messagePage returns, so only requests queued from here on
        // are counted.
        messagePage(newAccount("user", "Ravi")).queue!!.addRequestEventListener { _, event -> if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked++ }
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Exactly two requests are expected in that span; more would mean the resumed page asks
        // more often than once a second.
        assertEquals(2, asked)
    }
}
