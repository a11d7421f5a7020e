package com.prilaza.ui.activity.common_ui

import android.content.Intent
import android.view.View
import com.prilaza.R
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.prilaza.ui.newList
import com.prilaza.ui.row
import com.prilaza.ui.startDevice
import com.prilaza.ui.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FollowingListActivityTest {
    @Test
    fun userUnfollowsAHostFromHerRow() {
        val host = newAccount("host", "Vai")
        val user = newAccount("user", "Dev")
        post("follow", "id" to user.id, "user_id" to host.id)
        logInAs(user)
        startDevice()
        val following = launch(Intent(RuntimeEnvironment.getApplication(), FollowingListActivity::class.java))
        val vai = row(newList(following, R.id.recycler_view), R.id.tvName, "Vai")
        assertEquals("Following", vai.text(R.id.tvCoins))

        vai.findViewById<View>(R.id.llFollowing).performClick()
        await { vai.text(R.id.tvCoins).takeIf { it == "Follow" } }
    }
}
