/*
 * Tests the account edit form: editing and saving a profile with a country picked from the search
 * list, the country list staying up while offline, and the fields a host must fill. form builds
 * the screen and waits until it shows the account's email, which marks the loaded profile as
 * shown. The save test picks the country on a separately launched list screen while the form is
 * paused, then resumes the form to receive the pick. It then reopens the form to read back what
 * the backend stored.
 */
package com.prilaza.ui.activity.common_ui

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.R
import com.prilaza.await
import com.prilaza.launch
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.offline
import com.prilaza.post
import com.prilaza.startedScreen
import com.prilaza.ui.activity.signup.CountryListActivity
import com.prilaza.ui.fragment.profileTab
import com.prilaza.ui.fragment.tap
import kotlinx.android.synthetic.main.activity_account_settings.edtAboutUs
import kotlinx.android.synthetic.main.activity_account_settings.edtMobileNumber
import kotlinx.android.synthetic.main.activity_account_settings.edtName
import kotlinx.android.synthetic.main.activity_account_settings.tvCountry
import kotlinx.android.synthetic.main.activity_account_settings.tvEmailID
import kotlinx.android.synthetic.main.activity_account_settings.tvSave
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountSettingsActivityTest {
    /** The edit form of the logged-in account, once its profile has come. */
    private fun form(email: String, intent: Intent? = null): ActivityController<AccountSettingsActivity> {
        val controller = Robolectric.buildActivity(AccountSettingsActivity::class.java, intent).setup()
        // The shown text must equal the account's email, so a blank or different value keeps the
        // wait going.
        await { controller.get().tvEmailID.text.takeIf { it == email } }
        return controller
    }

    @Test
    fun editedProfileIsSavedAndShownAgain_andTheCountryIsPickedOnce() {
        val account = newAccount("user", "Kiran")
        // The intent that the Profile tab's Account Info row starts is passed in, so the form
        // opens the same way it does from that row.
        val controller = form(account.email, profileTab(account).tap(R.id.rlAccountInfo))
        val screen = controller.get()
        screen.tvCountry.performClick()
        // Pausing puts the form in the background while the country list is in front. It is
        // resumed only after the pick.
        controller.pause()
        val countries = launch(startedScreen(screen)!!)
        val list = countries.findViewById<RecyclerView>(R.id.recycler_view)
        // The list has no adapter until the country reply arrives, so the search is typed only
        // after that.
        await { list.adapter }
        countries.findViewById<EditText>(R.id.edtSerch).setText("nepal")
        // The search is expected to leave the matching country at position 0, and clicking that
        // row makes the pick.
        await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        controller.resume()
        screen.edtName.setText("Kiran K")
        screen.edtMobileNumber.setText("9000000001")
        screen.edtAboutUs.setText("Plays chess")
        screen.tvSave.performClick()
        // Save finishes the form once it is done. If it does not finish, the wait fails after 10
        // s.
        await { screen.takeIf { it.isFinishing } }

        // A fresh form loads the profile from the backend, so the four values show what was
        // stored, not what was typed earlier.
        val again = form(account.email).get()
        assertEquals(listOf("Kiran K", "9000000001", "Plays chess", "Nepal"),
            listOf(again.edtName, again.edtMobileNumber, again.edtAboutUs, again.tvCountry).map { it.text.toString() })
        again.tvCountry.performClick()
        // Once a country is stored it cannot be changed: the click shows only a toast and starts
        // no screen.
        assertEquals("You can't change country", ShadowToast.getTextOfLatestToast())
        assertNull(startedScreen(again))
    }

    @Test
    fun countrySearchTypedWhileTheListCannotComeKeepsTheAppRunning() {
        // With the backend unreachable, the country list never gets an adapter, and typing a
        // search must not fail on the missing list.
        offline()
        val countries = Robolectric.buildActivity(CountryListActivity::class.java).setup().get()
        countries.findViewById<EditText>(R.id.edtSerch).setText("nep")
        assertNull(countries.findViewById<RecyclerView>(R.id.recycler_view).adapter)
    }

    @Test
    fun hostMustGiveNicknameAndMobile() {
        val host = newAccount("host", "Rani")
        logInAs(host)
        val screen = form(host.email).get()
        screen.edtMobileNumber.setText("")
        screen.tvSave.performClick()
        assertEquals("Enter mobile number", screen.edtMobileNumber.error)
        // A nickname of a single space counts as empty.
        screen.edtName.setText(" ")
        screen.tvSave.performClick()
        assertEquals("Enter nickname", screen.edtName.error)
        // The refused saves changed nothing on the backend: the stored mobile number is still the
        // one the account was created with.
        assertEquals("9876543210", post("get_user_profile", "id" to host.id).getString("mob_num"))
    }
}
