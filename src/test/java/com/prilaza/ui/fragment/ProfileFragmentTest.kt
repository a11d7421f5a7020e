/*
 * Covers the Profile tab for users and hosts. It checks the counts and rows a user sees and the
 * screens they open, and sharing the app. It checks a host going online and offline, and hosts not
 * yet verified or without documents. It also covers leaving the tab before its reply or while its
 * photo slider runs, and a new profile photo from the camera. Each test reaches the tab through
 * profileTab, which logs the account in switched offline and waits for its name; tap reads the
 * screen a view asks for, and open launches it.
 */
package com.prilaza.ui.fragment

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.await
import com.prilaza.finishedRequests
import com.prilaza.launch
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.startedScreen
import com.prilaza.ui.activity.signup.answerCamera
import com.prilaza.ui.text
import com.prilaza.ui.activity.common_ui.AccountInfoActivity
import com.prilaza.ui.activity.common_ui.AccountSettingsActivity
import com.prilaza.ui.activity.common_ui.FollowersListActivity
import com.prilaza.ui.activity.common_ui.FollowingListActivity
import com.prilaza.ui.activity.common_ui.HostReportActivity
import com.prilaza.ui.activity.common_ui.ShowAllPhotosActivity
import com.prilaza.ui.activity.host.EarningPolicyActivity
import com.prilaza.ui.activity.host.DocumentVerificationActivity
import com.prilaza.ui.activity.user.BuyCoinsActivity
import com.prilaza.ui.activity.user.BuyVipPlanActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.ui.activity.user.PaymentHistoryListActivity
import com.prilaza.ui.fragment.common_fragment.ChatFragment
import com.prilaza.util.MyPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    /**
     * Both helpers read the fragment's view, so they work only once that view has been created.
     */
    private fun ProfileFragment.text(id: Int) = requireView().text(id)
    private fun ProfileFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun userSeesHerProfileAndEachRowOpensItsScreen() {
        val user = newAccount("user", "Ravi")
        // Ravi follows Gita on the backend before the tab loads, so Following reads 1.
        post("follow", "id" to user.id, "user_id" to newAccount("host", "Gita").id)
        val profile = profileTab(user)
        assertEquals(listOf("0\nCoins", "0\nFollowers", "1\nFollowing"),
            listOf(R.id.tvDiamonds, R.id.tvFollower, R.id.tvFollowing).map { profile.text(it) })
        // A user sees no host rows, neither the income report nor the earning policy.
        assertTrue(!profile.shown(R.id.rlIncomeReport) && !profile.shown(R.id.rlHostPolicy))
        val rows = mapOf(R.id.rlSettings to AccountInfoActivity::class, R.id.imgPhotos to ShowAllPhotosActivity::class,
            R.id.rlAccountInfo to AccountSettingsActivity::class, R.id.tvFollower to FollowersListActivity::class,
            R.id.tvFollowing to FollowingListActivity::class, R.id.rlGetCoins to BuyCoinsActivity::class,
            R.id.rlVIP to BuyVipPlanActivity::class, R.id.rlOrderHistory to PaymentHistoryListActivity::class)
        // Each row is tapped in turn, and the intent it started must name the mapped screen.
        for ((row, screen) in rows) assertEquals(screen.java.name, profile.tap(row).component!!.className)

        profile.requireView().findViewById<View>(R.id.rlShare).performClick()
        val chooser = shadowOf(profile.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose subject is the app name and whose text carries
        // id=com.prilaza.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(profile.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.prilaza"))
    }

    @Test
    fun verifiedHostGoesOnlineAndOffline_andHerRowsOpenIncomeReportAndEarningPolicy() {
        val profile = profileTab(newAccount("host", "Asha"))
        // The account is made with no country, and the tab shows India for it.
        assertEquals("India", profile.text(R.id.tvCountry))
        assertTrue(!profile.shown(R.id.rlVIP) && !profile.shown(R.id.rlGetCoins) && !profile.shown(R.id.rlOrderHistory))
        val switch = profile.requireView().findViewById<Switch>(R.id.switchOnOff)
        val pref = MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication())
        // profileTab stored offline, so the first tap stores online and the second stores offline
        // again, and the status text follows.
        switch.performClick()
        assertEquals("online", pref.getString(MyPreferenceStore.PREF_USER_ONLINE_STATUS))
        switch.performClick()
        assertEquals("offline", pref.getString(MyPreferenceStore.PREF_USER_ONLINE_STATUS))
        assertEquals("offline", profile.text(R.id.tvOnlineStatus))

        assertEquals(HostReportActivity::class.java.name, profile.tap(R.id.rlIncomeReport).component!!.className)
        val policy = profile.open(R.id.rlHostPolicy) as EarningPolicyActivity
        assertEquals("Host Earning Policy", policy.findViewById<TextView>(R.id.tvHeaderTitle).text.toString())
    }

    @Test
    fun hostBeingVerifiedCantGoOnline_andOneWhoSentNoDocumentsIsAskedToApply() {
        val waiting = profileTab(newAccount("host", "Mira", approved = false))
        // An unapproved host's tap does not put her online: the not-verified row replaces the
        // status row, and the stored status stays offline.
        waiting.requireView().findViewById<Switch>(R.id.switchOnOff).performClick()
        assertTrue(waiting.shown(R.id.rlOnlineStatusNotVerified) && !waiting.shown(R.id.rlOnlineStatus))
        assertEquals("Your profile is under process,it takes 1 day to verify", waiting.text(R.id.tvNotVerifyMsg))
        assertEquals("offline", MyPreferenceStore.getPreference(RuntimeEnvironment.getApplication())
            .getString(MyPreferenceStore.PREF_USER_ONLINE_STATUS))

        val profile = profileTab(newAccount("host", "Tara", documents = false))
        profile.requireView().findViewById<Switch>(R.id.switchOnOff).performClick()
        // A host without documents is offered a dialog whose apply button starts document
        // verification, which asks for a mobile number.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvClickApplyHost).performClick()
        val apply = launch(startedScreen(profile.requireActivity())!!) as DocumentVerificationActivity
        assertEquals(View.VISIBLE, apply.findViewById<View>(R.id.edtMobileNumber).visibility)
    }

    @Test
    fun aTabLeftBeforeTheProfileCameKeepsTheAppRunning() {
        logInAs(newAccount("user", "Ravi"))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val done = finishedRequests()
        val tabs = dashboard.findViewById<TabLayout>(R.id.tabs)
        // Profile (tab 3) is shown and then left for tab 1, with pending transactions run each
        // time so the profile fragment is attached and then replaced before its reply comes.
        for (tab in listOf(3, 1)) {
            tabs.getTabAt(tab)!!.select()
            dashboard.supportFragmentManager.executePendingTransactions()
        }
        // Once the profile request has finished, the chat tab must still be the one in the
        // container.
        await { done.find { it == Const.URL_GET_USER_PROFILE } }
        assertTrue(dashboard.supportFragmentManager.findFragmentById(R.id.container) is ChatFragment)
    }

    @Test
    fun thePhotoSlidersTimerEndsWhenATabIsLeft() {
        // Timer threads are counted by the Timer- name prefix that java.util.Timer gives its
        // threads by default.
        fun timers() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") }
        val before = timers()
        val dashboard = profileTab(newAccount("user", "Ravi")).requireActivity() as DashboardActivity
        // Opening the profile starts one timer, for the photo slider, and leaving for tab 1 must
        // bring the count back.
        assertEquals(before + 1, timers())
        dashboard.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        await { true.takeIf { timers() == before } }
    }

    @Test
    fun newProfilePhotoFromTheCameraIsUploadedAndItsAddressLoaded() {
        val account = newAccount("user", "Dev")
        val profile = profileTab(account)
        // The image address stored before the change.
        val before = post("get_user_profile", "id" to account.id).getString("image")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        profile.requireView().findViewById<View>(R.id.tvChangeProfilePhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cameraButton).performClick()
        answerCamera(profile.requireActivity())

        // Waits until the server holds a new image address for the account.
        val after = await { post("get_user_profile", "id" to account.id).getString("image").takeIf { it != before } }
        val image = profile.requireView().findViewById<ImageView>(R.id.imgProfilePicTwo)
        // The view must end up showing a bitmap other than the thumbnail taken from the camera, so
        // it was loaded from the uploaded address.
        await { (image.drawable as? BitmapDrawable)?.bitmap?.takeIf { it !== profile.selectedThumbBitmap } }
        assertTrue(after.startsWith("http"))
    }
}
