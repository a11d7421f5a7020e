/*
 * A user opens a host's profile from the discover list and follows her, then each side sees the
 * other: the user's Following list shows the host and, after switching the log-in to the host, her
 * Followers list shows the user. Both accounts live in one process, so logInAs decides whose lists
 * the screens load.
 */
package com.prilaza.ui.activity.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.prilaza.R
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.startedScreen
import com.prilaza.ui.activity.common_ui.FollowersListActivity
import com.prilaza.ui.activity.common_ui.FollowingListActivity
import com.prilaza.ui.discover
import com.prilaza.ui.newList
import com.prilaza.ui.row
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostProfileActivityTest {
    @Test
    fun userFollowsAHostFromHerProfileAndEachFindsTheOther() {
        val host = newAccount("host", "Sina", country = "Samoa")
        val user = newAccount("user", "Karan")
        logInAs(user)
        val home = discover()
        row(newList(home, R.id.rvHostList), R.id.tvName, "Sina").performClick()
        // Clicking the row asks the dashboard to start the profile, and that started intent is
        // launched here; the name check then waits for the profile's reply to fill it.
        val profile = launch(startedScreen(home)!!) as HostProfileActivity
        await { profile.findViewById<TextView>(R.id.tvName).text.toString().takeIf { it == "Sina" } }
        val follow = profile.findViewById<View>(R.id.btnFollow)
        follow.performClick()
        // The button counts as followed once its background has been made from ic_followed.
        await { R.drawable.ic_followed.takeIf { it == shadowOf(follow.background).createdFromResId } }

        val context = RuntimeEnvironment.getApplication()
        val following = launch(Intent(context, FollowingListActivity::class.java))
        row(newList(following, R.id.recycler_view), R.id.tvName, "Sina")

        logInAs(host)
        val followers = launch(Intent(context, FollowersListActivity::class.java))
        row(newList(followers, R.id.recycler_view), R.id.tvName, "Karan")
    }
}
