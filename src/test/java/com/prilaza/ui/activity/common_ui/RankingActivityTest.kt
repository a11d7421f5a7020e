/*
 * Exercises the host dashboard's ranking tab, which pages a female ranking and a male ranking. One
 * test compares each page's header with the first name that the backend's ranking call returns for
 * that gender, then opens a giver's profile from a row. The other two leave the tab or the whole
 * screen while ranking requests are still out. They check that no ranking page stays behind and
 * that every queued ranking request still finishes. Each await block here returns null until its
 * condition holds.
 */
package com.prilaza.ui.activity.common_ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.RequestQueue
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.await
import com.prilaza.finishedRequests
import com.prilaza.hostDashboard
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.rowAt
import com.prilaza.startedScreen
import com.prilaza.tab
import com.prilaza.withRepliesHeld
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.host.UserProfileActivity
import com.prilaza.ui.fragment.host.HostHomeFragment
import com.prilaza.ui.fragment.host.RankingCharmingFragment
import com.prilaza.ui.fragment.host.TopGiverFragment
import kotlinx.android.synthetic.main.activity_dashboard.tabs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankingActivityTest {
    @Test
    fun bothRankingsShowTheirFirstRankerAndAHostOpensAGiversProfile() {
        // Two users are made first so that the male ranking can have the second row that the click
        // below needs.
        newAccount("user", "Arjun")
        newAccount("user", "Dev")
        val dashboard = hostDashboard(newAccount("host", "Rani"))
        dashboard.tab(2)
        // The expected orders come straight from the backend, so the test does not depend on how
        // ranking is computed.
        val queens = post("ranking", "gender" to "female").getJSONArray("host_list")
        val princes = post("ranking", "gender" to "male").getJSONArray("host_list")
        // The ranking pages live in the child fragment manager of the fragment in the dashboard's
        // container, not in the activity's own manager.
        val pages = dashboard.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager
        val queen = await { pages.fragments.filterIsInstance<RankingCharmingFragment>().firstOrNull() }
        val prince = await { pages.fragments.filterIsInstance<TopGiverFragment>().firstOrNull() }
        // Pairs each page with its list: the female list goes with RankingCharmingFragment and the
        // male list with TopGiverFragment.
        for ((page, first) in listOf(queen.requireView() to queens, prince.requireView() to princes)) {
            val header = page.findViewById<TextView>(R.id.tvFirstRankerName)
            // The header stays empty until the page's reply arrives, so empty text is mapped to
            // null and the wait goes on.
            await { header.text.toString().ifEmpty { null } }
            assertEquals(first.getJSONObject(0).getString("name"), header.text.toString())
        }

        // Row 1 is checked against element 1 of the male list, so the row position and the list
        // index must agree.
        prince.requireView().findViewById<RecyclerView>(R.id.my_recycler_view).rowAt(1).performClick()
        val profile = startedScreen(dashboard)!!
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        // The profile screen must receive the clicked giver's id under the "user_id" extra.
        assertEquals(princes.getJSONObject(1).getString("id"), profile.getStringExtra("user_id"))
    }

    @Test
    fun rankingTabLeftBeforeItsPagesLoadedLeavesNoPageBehind() {
        val dashboard = hostDashboard(newAccount("host", "Rani"))
        // Taken before switching tabs, so done also collects the ranking requests that the pages
        // send, counted by URL below.
        val done = finishedRequests()
        // Tab 2 is the ranking tab and tab 0 the home tab: the test opens rankings and leaves them
        // at once.
        for (tab in listOf(2, 0)) {
            // executePendingTransactions applies the fragment swap right away instead of on a
            // later looper pass.
            dashboard.tabs.getTabAt(tab)!!.select()
            dashboard.supportFragmentManager.executePendingTransactions()
            // Measuring the pager makes its pages, which ask for their rankings.
            dashboard.findViewById<ViewPager>(R.id.viewPager22)?.measure(0, 0)
        }
        // Both ranking requests, one per page, must finish before the check, so any late reply has
        // already had its chance to add a page.
        await { done.count { it == Const.URL_RANKING }.takeIf { it == 2 } }
        // Only the home fragment may remain in the dashboard's manager; a ranking page restored by
        // a late reply would show up in this list.
        assertEquals(listOf(HostHomeFragment::class.java), dashboard.supportFragmentManager.fragments.map { it.javaClass })
    }

    @Test
    fun rankingsLeftBeforeTheirRepliesCameKeepTheAppRunning() {
        newAccount("user", "Arjun")
        logInAs(newAccount("host", "Rani"))
        val events = mutableListOf<Int>()
        // Records every request event for the ranking URL, so the counts below track exactly the
        // two page requests.
        AppController.instance!!.requestQueue.addRequestEventListener { request, event -> if (request.url == Const.URL_RANKING) events += event }
        withRepliesHeld {
            val screen = Robolectric.buildActivity(HostDashboardActivity::class.java).setup()
            screen.get().tab(2)
            await { events.takeIf { it.count { e -> e == RequestQueue.RequestEvent.REQUEST_QUEUED } == 2 } }
            // The screen goes through its full lifecycle down to destroy while both requests are
            // only queued, so their replies arrive after it is gone.
            screen.pause().stop().destroy()
        }
        // The test passes once both requests finish after the screen's destruction; any exception
        // thrown while handling a reply would fail it.
        await { events.takeIf { it.count { e -> e == RequestQueue.RequestEvent.REQUEST_FINISHED } == 2 } }
    }
}
