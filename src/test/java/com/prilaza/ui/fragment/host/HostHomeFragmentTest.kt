package com.prilaza.ui.fragment.host

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.R
import com.prilaza.await
import com.prilaza.hostDashboard
import com.prilaza.newAccount
import com.prilaza.rowAt
import com.prilaza.startedScreen
import com.prilaza.ui.activity.host.UserProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HostHomeFragmentTest {
    @Test
    fun aVerifiedHostSeesTheUsersAndOpensOnesProfile() {
        val user = newAccount("user", "Ravi")
        val host = newAccount("host", "Meera")
        val dashboard = hostDashboard(host)
        val home = dashboard.supportFragmentManager.findFragmentById(R.id.container) as HostHomeFragment
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        await { list.adapter }
        val users = home.arrayListDiscoverPeopleList[0].userList!!
        assertEquals(null, users.find { it.id == host.id })
        val row = list.rowAt(users.indexOfFirst { it.id == user.id })
        assertEquals("Ravi", row.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("0", row.findViewById<TextView>(R.id.tvTotalCoins).text.toString())

        row.performClick()
        val profile = startedScreen(dashboard)!!
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(user.id, profile.getStringExtra("user_id"))
    }
}
