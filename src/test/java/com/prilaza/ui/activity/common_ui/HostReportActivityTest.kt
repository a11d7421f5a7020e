/*
 * Tests the host's income reports screen, a pager with a date-wise page, a cycle page and a
 * payment history page. The first test records a payout on the backend and opens the reports from
 * the dashboard's Profile tab. It picks a date on the date-wise page, checks that both report
 * pages show zeros for a host with no calls, and checks that the history lists the payout. The
 * second test opens the screen and the history page while the backend holds its replies, then
 * destroys the screen. It waits until all three report requests finish, so their replies arrive at
 * a screen that is gone.
 */
package com.prilaza.ui.activity.common_ui

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.await
import com.prilaza.finishedRequests
import com.prilaza.hostDashboard
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.openFromProfile
import com.prilaza.rowAt
import com.prilaza.withRepliesHeld
import com.prilaza.ui.fragment.host.HostPaymentHistoryFragment
import com.prilaza.ui.fragment.host.ReportCycleFragment
import com.prilaza.ui.fragment.host.ReportDatewiseFragment
import kotlinx.android.synthetic.main.activity_report.viewPager22
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HostReportActivityTest {
    /**
     * The fragment is found by its type, so this does not depend on the order of the pages in the
     * pager, and it waits until the fragment's view exists.
     */
    private inline fun <reified T : Fragment> HostReportActivity.page(): View =
        await { supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun reportsAreZeroBeforeAnyCallAndTheHistoryListsThePayouts() {
        val host = newAccount("host", "Kavya")
        BackendServer.start().recordPayout(host.id, "250")
        val reports = hostDashboard(host).openFromProfile(R.id.rlIncomeReport) as HostReportActivity

        val dateWise = reports.page<ReportDatewiseFragment>()
        // The final coin text stays empty until the report reply is shown, so a non-empty value
        // marks the page as loaded.
        await { dateWise.text(R.id.tvFinalCoin).ifEmpty { null } }
        dateWise.findViewById<View>(R.id.tvSelectDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from 0, so month 0 is shown as 01 in the picked date.
        picker.updateDate(2026, 0, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets any work posted by the button's listener run before the text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2026-01-05", dateWise.text(R.id.tvSelectDate))
        val cycle = reports.page<ReportCycleFragment>()
        await { cycle.text(R.id.tvFinalCoin).ifEmpty { null } }
        // Both report pages use the same view ids, so one list of ids checks each page.
        for (page in listOf(dateWise, cycle)) {
            assertEquals(listOf("0", "0", "0", "0", "Answer Rate(0%)", "Complints(0)"),
                listOf(R.id.tvCoinFromCall, R.id.tvCoinFromGift, R.id.tvTotalDetection, R.id.tvFinalCoin,
                    R.id.tvAnswerRate, R.id.tvNoOfComplaints).map { page.text(it) })
        }

        // Page index 2 selects the history page.
        reports.viewPager22.currentItem = 2
        val history = reports.page<HostPaymentHistoryFragment>().findViewById<RecyclerView>(R.id.recycler_view)
        await { history.adapter }
        // The payout of 250 recorded before the screen opened is shown with the rupee sign.
        assertEquals("₹ 250", history.rowAt(0).text(R.id.tvPrice))
    }

    @Test
    fun reportsLeftBeforeTheirRepliesCameKeepTheAppRunning() {
        logInAs(newAccount("host", "Kavya"))
        val done = finishedRequests()
        // While the replies are held, none can arrive before destroy, so every request is still
        // open when the screen goes.
        withRepliesHeld {
            val screen = Robolectric.buildActivity(HostReportActivity::class.java).setup()
            // She opens the History page too, then goes back.
            screen.get().viewPager22.currentItem = 2
            screen.pause().stop().destroy()
        }
        // The wait succeeds only once all three requests have had their replies delivered to the
        // destroyed screen and the test process is still running.
        await { done.takeIf { it.containsAll(listOf(Const.URL_REPORT_DATE_WISE, Const.URL_REPORT_CYCLE, Const.URL_HOST_PAYMENT)) } }
    }
}
