/*
 * Tests unfollowing from the following list. The first test clicks a followed host's row and waits
 * until the row at the same position shows Follow. The second test has two followed users, one
 * with a picture and one without. It rebinds the clicked row to the other user before the unfollow
 * request finishes. The late reply must leave the reused row alone, and only a rebind of the whole
 * list shows the unfollow on the right person.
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
import com.prilaza.ui.awaitPicture
import com.prilaza.ui.picture
import com.prilaza.ui.rebind
import com.prilaza.ui.row
import com.prilaza.ui.rows
import com.prilaza.ui.shown
import com.prilaza.ui.startDevice
import com.prilaza.ui.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FollowingListActivityTest {
    @Test
    fun userUnfollowsAHostFromHerRow() {
        val host = newAccount("host", "Vai")
        val user = newAccount("user", "Dev")
        post("follow", "id" to user.id, "user_id" to host.id)
        logInAs(user)
        // startDevice supplies the Android id and Picasso's provider before the screen opens.
        startDevice()
        val following = launch(Intent(RuntimeEnvironment.getApplication(), FollowingListActivity::class.java))
        val list = newList(following, R.id.recycler_view)
        val vai = row(list, R.id.tvName, "Vai")
        assertEquals("Following", vai.text(R.id.tvCoins))

        vai.findViewById<View>(R.id.llFollowing).performClick()
        // The position is taken after the click, and shown lays the list out again, so the row for
        // that position is looked up anew each time the wait checks.
        val at = list.getChildAdapterPosition(vai)
        await { list.shown(at).text(R.id.tvCoins).takeIf { it == "Follow" } }
    }

    @Test
    fun aReusedRowShowsItsOwnPersonWhenAnUnfollowAnswersLate() {
        val me = newAccount("host", "Ila")
        val dev = newAccount("user", "Dev")
        // pictured = false gives this account no picture, so its row keeps the default image.
        val noor = newAccount("user", "Noor", pictured = false)
        post("follow", "id" to me.id, "user_id" to dev.id)
        post("follow", "id" to me.id, "user_id" to noor.id)
        logInAs(me)
        val list = newList(launch(Intent(RuntimeEnvironment.getApplication(), FollowingListActivity::class.java)), R.id.recycler_view)
        val row = row(list, R.id.tvName, "Dev")
        val devAt = list.getChildAdapterPosition(row)
        // Waiting until the loaded picture replaces the placeholder gives the later check its
        // meaning: after rebinding, the placeholder must be back.
        row.awaitPicture(R.id.imgUser, R.drawable.ic_default_female)

        // Dev is unfollowed, and the row is reused for Noor before the server answers.
        val done = finishedRequests()
        row.findViewById<View>(R.id.llFollowing).performClick()
        // With two rows at positions 0 and 1, 1 - devAt is the other user's position: 0 gives 1
        // and 1 gives 0.
        row.rebind(list, 1 - devAt)
        assertEquals(R.drawable.ic_default_female, row.picture(R.id.imgUser))
        await { done.find { it == Const.URL_FOLLOW } }
        // The row now shows the still-followed user, so the late reply must leave Following on it.
        assertEquals("Following", row.text(R.id.tvCoins))

        list.adapter!!.notifyDataSetChanged()
        // The rows are sorted by name, so the check does not depend on the list's order.
        assertEquals(listOf("Dev" to "Follow", "Noor" to "Following"),
            rows(list).map { it.text(R.id.tvName) to it.text(R.id.tvCoins) }.sortedBy { it.first })
    }
}
