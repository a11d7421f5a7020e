/*
 * A fragment that inflates a layout holding a ViewPager and a TabLayout, fills the pager from a
 * ViewPagerAdapter built on the child fragment manager, and keeps tabs and pages in step.
 * selectCharmingTopgiver switches which of two ranking labels is visible and which selector is
 * highlighted, so it needs the view that onCreateView creates. The BaseFragment hooks have empty
 * bodies here.
 */
package com.prilaza.ui.activity.common_ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.rentemex.doctor.BaseFragment
import com.prilaza.R
import com.prilaza.adapter.ViewPagerAdapter

class RankingActivity : BaseFragment() {


    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        var view = inflater?.inflate(R.layout.activity_test, container, false)

        // setTab assigns the lateinit fields, so reading viewPager or tabLayout before
        // onCreateView has run throws.
        setTab(view)

        return view
    }

    private fun setTab(v: View?) {
        // v must be non-null and contain both ids, or the non-null casts throw.
        viewPager = v?.findViewById(R.id.viewPager22) as ViewPager
        tabLayout = v?.findViewById(R.id.tab_layout22) as TabLayout
        // The pages are children of this fragment, so they go and come back with it.
        val adapter = ViewPagerAdapter(childFragmentManager,"test")
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

    }

    fun selectCharmingTopgiver(selected: String = "charming") {

        // The match is exact and case-sensitive, so "Charming" or any other string takes the top
        // giver branch.
        if (selected.equals("charming")) {

            // view!! and context!! throw unless the fragment is attached and its view exists.
            view!!.findViewById<TextView>(R.id.tvCharming).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvTopGiver).visibility = View.GONE

            view!!.findViewById<TextView>(R.id.tvSelectCharming).setTextColor(context!!.resources.getColor(R.color.colorWhite))
            view!!.findViewById<TextView>(R.id.tvSelectTopGiver).setTextColor(context!!.resources.getColor(R.color.colorLineGray))

        } else {

            view!!.findViewById<TextView>(R.id.tvCharming).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvTopGiver).visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.tvSelectCharming).setTextColor(context!!.resources.getColor(R.color.colorLineGray))
            view!!.findViewById<TextView>(R.id.tvSelectTopGiver).setTextColor(context!!.resources.getColor(R.color.colorWhite))
        }
    }

    override fun initializations() {

    }

    override fun getIds(view: View) {

    }

    override fun onClick(v: View?) {

    }

    override fun onRefresh() {

    }

    override fun isConnected(networkStatus: Boolean) {

    }

    override fun handleListener() {

    }

}
