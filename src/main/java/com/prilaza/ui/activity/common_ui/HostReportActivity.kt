/*
 * Shows a report screen as swipeable tabs. onCreate inflates the layout and calls setTab, which
 * binds a ViewPagerAdapter created in "report" mode to the pager and links the tab strip to it.
 * The back image closes the screen.
 */
package com.prilaza.ui.activity.common_ui

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.adapter.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_report.*

class HostReportActivity : BaseActivity() {

    override fun onInitializations() {


    }

    override fun onRefresh() {

    }

    override fun onHandlerListener() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        setTab()

        imgBack.setOnClickListener {
            finish()
        }
    }

    // Assigned in setTab, which must run after setContentView because it looks up both views in
    // the inflated layout.
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    private fun setTab() {

        viewPager = findViewById(R.id.viewPager22)
        tabLayout = findViewById(R.id.tab_layout22)
        val fragmentManager = supportFragmentManager
        val viewPagerAdapter = ViewPagerAdapter(fragmentManager, "report")
        viewPager.setAdapter(viewPagerAdapter)
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
    }

    override fun isConnected(networkstatus: Boolean) {

    }


}
