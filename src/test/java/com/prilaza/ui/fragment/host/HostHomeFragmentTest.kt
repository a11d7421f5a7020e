/*
 * Opens the host dashboard's home list under Robolectric with accounts made by newAccount and
 * checks its rows: who is listed, what a row shows, where a click leads, and what picture a reused
 * row shows. Both tests turn an account id into a list position through the fragment's
 * arrayListDiscoverPeopleList. As a result, neither test depends on the order in which the backend
 * returns people.
 */
package com.prilaza.ui.fragment.host

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.R
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.hostDashboard
import com.prilaza.newAccount
import com.prilaza.rowAt
import com.prilaza.startedScreen
import com.prilaza.ui.awaitPicture
import com.prilaza.ui.picture
import com.prilaza.ui.rebind
import com.prilaza.ui.activity.common_ui.MessageChatActivity
import com.prilaza.ui.activity.host.UserProfileActivity
import kotlinx.android.synthetic.main.activity_user_profile2.btnFollow
import kotlinx.android.synthetic.main.activity_user_profile2.tvName
import kotlinx.android.synthetic.main.activity_user_profile2.tvStartMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.Period

@RunWith(RobolectricTestRunner::class)
class HostHomeFragmentTest {
    @Test
    fun aVerifiedHostSeesTheUsersAndOpensOnesProfile() {
        val user = newAccount("user", "Ravi")
        val host = newAccount("host", "Meera")
        val dashboard = hostDashboard(host)
        val home = dashboard.supportFragmentManager.findFragmentById(R.id.container) as HostHomeFragment
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter is waited for first so the people list read below has been filled.
        await { list.adapter }
        val users = home.arrayListDiscoverPeopleList[0].userList!!
        // The host must not be listed among the people she is shown.
        assertEquals(null, users.find { it.id == host.id })
        val row = list.rowAt(users.indexOfFirst { it.id == user.id })
        assertEquals("Ravi", row.findViewById<TextView>(R.id.tvName).text.toString())
        // A new account has no coins yet, so the row shows "0".
        assertEquals("0", row.findViewById<TextView>(R.id.tvTotalCoins).text.toString())

        row.performClick()
        val profile = startedScreen(dashboard)!!
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        // The profile screen gets the user's id under "user_id".
        assertEquals(user.id, profile.getStringExtra("user_id"))
        val screen = launch(profile) as UserProfileActivity
        await { screen.tvName.text.toString().ifEmpty { null } }
        // The name carries the age in whole years from 1 January 1995 to today, followed by a
        // trailing space.
        assertEquals("Ravi, ${Period.between(LocalDate.of(1995, 1, 1), LocalDate.now()).years} ", screen.tvName.text.toString())
        screen.btnFollow.performClick()
        // The button reads "Following" only after the follow reply has come back.
        await { screen.btnFollow.text.toString().takeIf { it == "Following" } }
        screen.tvStartMessage.performClick()
        val chat = startedScreen(screen)!!
        assertEquals(MessageChatActivity::class.java.name, chat.component!!.className)
        // The chat screen gets the same id under a different key, "userID".
        assertEquals(user.id, chat.getStringExtra("userID"))
    }

    @Test
    fun aRowReusedForAUserWithoutAPictureShowsTheDefaultOne() {
        val anu = newAccount("user", "Anu")
        val ben = newAccount("user", "Ben", pictured = false)
        val home = hostDashboard(newAccount("host", "Lata")).supportFragmentManager.findFragmentById(R.id.container) as HostHomeFragment
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        await { list.adapter }
        val users = home.arrayListDiscoverPeopleList[0].userList!!
        val row = list.rowAt(users.indexOfFirst { it.id == anu.id })
        // awaitPicture is given ic_default_male as the placeholder, and the row is rebound only
        // after it returns.
        row.awaitPicture(R.id.imgUser, R.drawable.ic_default_male)
        // Ben's position is looked up by id, so the rebind targets his row whatever the list's
        // order.
        row.rebind(list, users.indexOfFirst { it.id == ben.id })
        // Rebound to Ben, the row must show the default drawable rather than Anu's picture.
        assertEquals(R.drawable.ic_default_male, row.picture(R.id.imgUser))
    }
}
