/*
 * Supplies the pages and tab titles for a pager from one string flag given at construction. The
 * flags are "report" (three host report pages), "chat" (message and video call history) and "test"
 * (two ranking pages). getItem, getCount and getPageTitle each branch on the same flag, so each
 * page set is defined by matching entries in all three. Each getItem call builds a new fragment,
 * and FragmentStatePagerAdapter keeps only the saved state of pages that move out of range.
 */
package com.prilaza.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.prilaza.ui.fragment.common_fragment.MessageHistoryFragment
import com.prilaza.ui.fragment.common_fragment.VideoCallHistroyFragment
import com.prilaza.ui.fragment.host.HostPaymentHistoryFragment
import com.prilaza.ui.fragment.host.RankingCharmingFragment
import com.prilaza.ui.fragment.host.ReportCycleFragment
import com.prilaza.ui.fragment.host.ReportDatewiseFragment
import com.prilaza.ui.fragment.host.TopGiverFragment

class ViewPagerAdapter(fm: FragmentManager,
                       var flag: String) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = null
        // An unknown flag, or a position past the end of the set, has no page and throws.
        when (flag) {
            "report" -> {
                // The position order here must match getPageTitle, or the tabs will label the
                // wrong pages.
                if (position == 0) {
                    fragment = ReportDatewiseFragment()
                } else if (position == 1) {
                    fragment = ReportCycleFragment()
                } else if (position == 2) {
                    fragment = HostPaymentHistoryFragment()
                }
            }
            "chat" -> {
                if (position == 0) {
                    fragment = MessageHistoryFragment()
                } else if (position == 1) {
                    fragment = VideoCallHistroyFragment()
                }
            }
            "test" -> {
                if (position == 0) {
                    fragment = RankingCharmingFragment()
                } else if (position == 1) {
                    fragment = TopGiverFragment()
                }
            }
        }
        // getCount limits the positions the pager asks for, so with "report" only 0 to 2 reach
        // this line.
        return fragment!!
    }

    /**
     * Any flag other than "report" or "chat", "test" included, falls to the else branch and gives
     * two pages.
     */
    override fun getCount(): Int {
        return if (flag == "report") {
            3
        } else if (flag == "chat") {
            2
        } else 2
    }

    /**
     * For "test", position 0 is titled "Top Queen" over RankingCharmingFragment and position 1
     * "Top Prince" over TopGiverFragment; an unmatched flag or position returns null instead of
     * throwing.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        var title: String? = null
        when (flag) {
            "report" -> {
                if (position == 0) {
                    title = "Date-Wise"
                } else if (position == 1) {
                    title = "Cycle-Report"
                } else if (position == 2) {
                    title = "History"
                }
            }
            "test" -> {
                if (position == 0) {
                    title = "Top Queen"
                } else if (position == 1) {
                    title = "Top Prince"
                }
            }
            "chat" -> {
                if (position == 0) {
                    title = "Message"
                } else if (position == 1) {
                    title = "Video"
                }
            }
        }
        return title
    }

}
