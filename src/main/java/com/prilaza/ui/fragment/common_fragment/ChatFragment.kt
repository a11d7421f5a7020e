/*
 * Shows a tabbed pager. onCreateView inflates the layout and setTab attaches a ViewPagerAdapter,
 * built on the child fragment manager with "chat", to the ViewPager, then ties the TabLayout to
 * it. The other BaseFragment overrides have empty bodies.
 */
package com.prilaza.ui.fragment.common_fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.rentemex.doctor.BaseFragment
import com.prilaza.R
import com.prilaza.adapter.ViewPagerAdapter

class ChatFragment : BaseFragment() {
    /**
     * Both lateinit views are assigned in setTab during onCreateView, so reading them before then
     * throws.
     */
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_test, container, false)

        setTab(view)

        return view
    }

    private fun setTab(v: View){

        viewPager = v.findViewById(R.id.viewPager22)
        tabLayout = v.findViewById(R.id.tab_layout22)

        // The pages are this fragment's children, so they go and come back with it.
        val adapter = ViewPagerAdapter(childFragmentManager,"chat")
        viewPager.adapter = adapter
        // setupWithViewPager builds the tabs from the adapter's pages; the added listener keeps
        // the selected tab in step with swipes.
        tabLayout.setupWithViewPager(viewPager)
      viewPager.addOnPageChangeListener( TabLayout.TabLayoutOnPageChangeListener(tabLayout))
    }

    override fun getIds(view: View) {

    }

    override fun handleListener() {


    }

    override fun initializations() {

    }

    override fun isConnected(networkStatus: Boolean) {

    }

    override fun onClick(p0: View?) {

    }

    override fun onRefresh() {

    }
}
