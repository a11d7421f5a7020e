/*
 * Builds a tab bar from tabTitles and swaps the matching page into R.id.container whenever a tab
 * is selected. Subclasses change only the titles and the first page. Creating the screen also
 * starts the background and registration services.
 */
package com.prilaza.ui.activity.user

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.mivilin.notifications.RegistrationIntentService
import com.prilaza.R
import com.prilaza.background.BackgroundTask
import com.prilaza.ui.activity.common_ui.RankingActivity
import com.prilaza.ui.fragment.DiscoverPeopleFragment
import com.prilaza.ui.fragment.ProfileFragment
import com.prilaza.ui.fragment.common_fragment.ChatFragment
import com.rentemex.bigbasket.BaseActivity

import kotlinx.android.synthetic.main.activity_dashboard.*

/** The user's home: a tab bar over the page of the chosen tab. */
open class DashboardActivity : BaseActivity() {

    /** The tabs' titles, in order. */
    protected open val tabTitles = listOf("Discover", "Chat", "Ranking", "Profile")

    /** The page of the first tab; the others are the same for users and hosts. */
    protected open fun homePage(): Fragment = DiscoverPeopleFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // Started again on every creation of this screen, including recreation.
        startService(Intent(this, BackgroundTask::class.java))
        startService(Intent(this, RegistrationIntentService::class.java))
    }

    override fun onHandlerListener() {}

    override fun onInitializations() {
        // The listener is added before the tabs. TabLayout selects the first tab it is given,
        // which then shows the first page with no extra call.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        for (title in tabTitles) tabs.addTab(tabs.newTab().setText(title))
    }

    // A new page is made on each selection and replaces the current one, so a page keeps no state
    // between tab switches. Any position past 2 shows the profile.
    private fun show(position: Int) {
        val page = when (position) {
            0 -> homePage()
            1 -> ChatFragment()
            2 -> RankingActivity()
            else -> ProfileFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, page).commit()
    }

    override fun isConnected(networkStatus: Boolean) {}

    override fun onRefresh() {}
}
