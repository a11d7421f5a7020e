package com.prilaza

import android.app.Activity
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.signup.logIn
import kotlinx.android.synthetic.main.activity_dashboard.tabs
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

// Steps through the host's screens, shared by the tests of the host side.

/**
 * [host] logs in on the Landing screen: the dashboard she lands on. First the device gets what it has and
 * Robolectric lacks: an Android id (the device id when no IMEI can be read) and Picasso's provider.
 */
fun hostDashboard(host: Account): HostDashboardActivity {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-8")
    Robolectric.setupContentProvider(PicassoProvider::class.java)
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
