package com.prilaza

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.signup.logIn
import com.prilaza.ui.startDevice
import kotlinx.android.synthetic.main.activity_dashboard.tabs

// Steps through the host's screens, shared by the tests of the host side.

/** [host] logs in on the Landing screen of a device: the dashboard she lands on. */
fun hostDashboard(host: Account): HostDashboardActivity {
    startDevice()
    return launch(logIn(host.email, host.password)) as HostDashboardActivity
}

/** The dashboard's tab [position] is picked: the page it shows. */
fun HostDashboardActivity.tab(position: Int): View {
    tabs.getTabAt(position)!!.select()
    return await { supportFragmentManager.findFragmentById(R.id.container)?.view }
}

/** The screen the Profile tab's row [rowId] opens. */
fun HostDashboardActivity.openFromProfile(rowId: Int): Activity {
    tab(3).findViewById<View>(rowId).performClick()
    return launch(startedScreen(this)!!)
}

/** The row at [position], scrolled into view. */
fun RecyclerView.rowAt(position: Int): View {
    scrollToPosition(position)
    return await { findViewHolderForAdapterPosition(position) }.itemView
}
