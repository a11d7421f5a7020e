/*
 * Tests that a host can follow back a follower from her followers list. The follow is made on the
 * backend before login. The list is awaited until it has an adapter and a row with the follower's
 * name. The click's follow request is then awaited by its address, and after that the list is
 * rebound, so the redrawn row must read Following from what the adapter kept.
 */
package com.prilaza.ui.activity.common_ui

import android.content.Intent
import android.view.View
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.await
import com.prilaza.finishedRequests
import com.prilaza.launch
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.ui.newList
import com.prilaza.ui.row
import com.prilaza.ui.rows
import com.prilaza.ui.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FollowersListActivityTest {
    @Test
    fun aHostFollowsBackAFollowerAndHerRowKeepsItWhenBoundAgain() {
        val host = newAccount("host", "Ria")
        post("follow", "id" to newAccount("user", "Om").id, "user_id" to host.id)
        logInAs(host)
        val list = newList(launch(Intent(RuntimeEnvironment.getApplication(), FollowersListActivity::class.java)), R.id.recycler_view)
        val om = row(list, R.id.tvName, "Om")
        assertEquals("Follow", om.text(R.id.tvCoins))

        // Listening starts before the click so the finished follow request cannot be missed.
        val done = finishedRequests()
        om.findViewById<View>(R.id.llFollowing).performClick()
        await { done.find { it == Const.URL_FOLLOW } }
        list.adapter!!.notifyDataSetChanged()
        // Exactly one row is expected, the single follower, and it now reads Following.
        assertEquals(listOf("Following"), rows(list).map { it.text(R.id.tvCoins) })
    }
}
