package com.prilaza.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import com.prilaza.Account
import com.prilaza.R
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.logInAs
import com.prilaza.startedScreen
import com.prilaza.ui.text
import com.prilaza.ui.activity.host.HostDashboardActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.util.MyPreferenceStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Steps through the Profile tab, shared by the tests of the screens it opens.

/** Logs [account] in (switched offline), opens its dashboard's Profile tab and waits for the profile to show. */
fun profileTab(account: Account): ProfileFragment {
    logInAs(account)
    MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication()).putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS, "offline")
    val dashboard = if (account.type == "host") HostDashboardActivity::class.java else DashboardActivity::class.java
    val activity = Robolectric.buildActivity(dashboard).setup().get()
    activity.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
    shadowOf(Looper.getMainLooper()).idle()
    val profile = activity.supportFragmentManager.findFragmentById(R.id.container) as ProfileFragment
    return await { profile.takeIf { it.requireView().text(R.id.tvName) == account.name } }
}

/** Taps the view [id] of the tab: the screen it asks for. */
fun ProfileFragment.tap(id: Int): Intent {
    requireView().findViewById<android.view.View>(id).performClick()
    return startedScreen(requireActivity())!!
}

/** Taps the view [id] of the tab and starts the screen it asks for. */
fun ProfileFragment.open(id: Int): Activity = launch(tap(id))
