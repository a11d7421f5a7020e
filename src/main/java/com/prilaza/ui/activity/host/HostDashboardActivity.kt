package com.prilaza.ui.activity.host

import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.ui.fragment.host.HostHomeFragment

/** The host's home: the same tab bar as the user's, with the host's home first. */
class HostDashboardActivity : DashboardActivity() {
    override val tabTitles = listOf("Home", "Chat", "Ranking", "Profile")

    override fun homePage() = HostHomeFragment()
}
