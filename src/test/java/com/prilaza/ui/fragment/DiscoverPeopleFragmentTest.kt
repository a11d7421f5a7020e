/*
 * Checks the host list of the Discover tab. Hosts of every country show, and picking a country in
 * the filter row narrows the list to that country. A country left with no listed hosts shows the
 * server's empty message. Switching tabs while the host-list reply is held back must not crash the
 * app. Accounts are made on the backend before the user logs in, so the list reply includes them.
 */
package com.prilaza.ui.fragment

import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.await
import com.prilaza.finishedRequests
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.picture
import com.prilaza.post
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.ui.discover
import com.prilaza.ui.newList
import com.prilaza.ui.row
import com.prilaza.ui.rows
import com.prilaza.ui.text
import com.prilaza.withRepliesHeld
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverPeopleFragmentTest {
    @Test
    fun userSeesHostsOfTwoCountriesAndPicksOne() {
        newAccount("host", "Tala", country = "Tuvalu")
        newAccount("host", "Mere", country = "Fiji")
        logInAs(newAccount("user", "Ravi"))
        val home = discover()
        val hosts = newList(home, R.id.rvHostList)
        row(hosts, R.id.tvName, "Tala")
        row(hosts, R.id.tvName, "Mere")

        // Picking Fiji reloads the host list, and every row must then come from Fiji, with Mere
        // among them.
        row(newList(home, R.id.rvFilter), R.id.tvCountryName, "Fiji").performClick()
        val fiji = rows(newList(home, R.id.rvHostList, hosts.adapter))
        assertTrue(fiji.any { it.text(R.id.tvName) == "Mere" })
        assertEquals(setOf("Fiji"), fiji.map { it.text(R.id.tvCountry) }.toSet())
        // The gaps between the hosts stay as they were.
        assertEquals(1, hosts.itemDecorationCount)
    }

    @Test
    fun aCountryWithNoHostsLeftShowsTheServersMessage() {
        val host = newAccount("host", "Noa", country = "Nauru")
        logInAs(newAccount("user", "Ali"))
        val home = discover()
        // She sends her documents again: under review, she is no longer listed.
        post("document_verification", "id" to host.id, "image" to picture(), "country" to "Nauru", "mob_num" to "9876543210")

        row(newList(home, R.id.rvFilter), R.id.tvCountryName, "Nauru").performClick()
        // The empty view is awaited until it becomes visible after the filtered reply, and its
        // text is then the server's message.
        val empty = await { home.findViewById<TextView>(R.id.tvEmptyList).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("No host found", empty.text.toString())
    }

    @Test
    fun aTabPickedBeforeTheHostsCouldBeHadKeepsTheAppRunning() {
        logInAs(newAccount("user", "Ravi"))
        // done is read again in the await below, which ends once the host-list request is among
        // the finished ones.
        val done = finishedRequests()
        withRepliesHeld {
            val home = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
            // Tab 1 is picked while replies are held, before the host list has come.
            home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
            // The server gives no answer until the request times out.
            await { done.takeIf { Const.URL_HOST_LIST in it } }
        }
    }
}
