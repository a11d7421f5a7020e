package com.prilaza.ui.activity.user

import android.os.Bundle

import com.google.android.material.tabs.TabLayout
import com.prilaza.R
import com.rentemex.bigbasket.BaseActivity

import kotlinx.android.synthetic.main.activity_dashboard.*

/** The user's home: a tab bar over the page of the chosen tab. */
open class DashboardActivity : BaseActivity() {

    /** The tabs' titles, in order. */
    protected open val tabTitles = listOf("Discover", "Chat", "Ranking", "Profile")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
    }

    override fun onHandlerListener() {}

    override fun onInitializations() {
        for (title in tabTitles) tabs.addTab(tabs.newTab().setText(title))
    }

    override fun isConnected(networkStatus: Boolean) {}

    override fun onRefresh() {}
}
