/*
 * Covers buying coins and VIP plans and reading the order history, for a user logged in before
 * each test. Plan screens are built with Robolectric and read row by row once their lists fill.
 * Checkout.succeedNextPayment is called before a plan is clicked so that checkout pays. The
 * outcome is read from the latest toast and from direct backend requests. The history test skips
 * the checkout and posts the confirmations the app would send.
 */
package com.prilaza.ui.activity.user

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilaza.Account
import com.prilaza.R
import com.prilaza.await
import com.prilaza.logInAs
import com.prilaza.newAccount
import com.prilaza.post
import com.razorpay.Checkout
import kotlinx.android.synthetic.main.activity_buy_coins.tvTotalCoins
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A user buys coins and a VIP plan with the billing stand-in set to pay, and sees them in the order history. */
@RunWith(RobolectricTestRunner::class)
class PurchasesTest {
    private lateinit var user: Account

    @Before
    fun logIn() {
        user = newAccount("user", "Ravi")
        logInAs(user)
    }

    /**
     * Builds the screen through the full create-start-resume lifecycle and returns it.
     */
    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /** Row [i] of the screen's list, once the backend's reply has filled it. */
    private fun Activity.row(i: Int): View =
        await { findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(i)?.itemView }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Prefix match: callers pass only the start of the toast and then assert its whole text.
     */
    private fun toast(start: String) = await { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith(start) } }

    @Test
    fun aPaidCoinPlanIsCreditedAndTheBalanceGrows() {
        val coins = open(BuyCoinsActivity::class.java)
        // Row 1 is the 250-coin plan at ₹199, and the wallet header of a new account starts at 0.
        val plan = coins.row(1)
        assertEquals("250", plan.text(R.id.tvTotalCoins))
        assertEquals("₹199", plan.text(R.id.tvPrice))
        assertEquals("0", coins.tvTotalCoins.text.toString())

        Checkout.succeedNextPayment()
        plan.performClick()
        assertEquals("250 coins added to your wallet", toast("250"))
        // The header is read again after the credit: 0 + 250 = 250.
        await { coins.tvTotalCoins.text.toString().takeIf { it == "250" } }
    }

    @Test
    fun aPaidVipPlanIsRecorded() {
        val vip = open(BuyVipPlanActivity::class.java)
        val plan = vip.row(0)
        assertEquals("1 Month", plan.text(R.id.tvDuration))

        Checkout.succeedNextPayment()
        plan.performClick()
        assertEquals("VIP plan 1 Month activated", toast("VIP"))
        // The recorded payment holds the plan's price, 299, as the first entry of the user's
        // history.
        assertEquals("299", post("payment_history", "id" to user.id).getJSONArray("payment_list").getJSONObject(0).getString("amount"))
    }

    @Test
    fun theOrderHistoryListsThePurchasesNewestFirst() {
        // What the app sends once the checkout has paid: 100 coins for 99, then 3 Months of VIP for 799.
        for ((plan, price) in listOf("c1" to "99", "v2" to "799")) {
            // nanoTime gives each posted purchase its own transaction id.
            val txn = "pay_$plan${System.nanoTime()}"
            post("order_confrimation", "id" to user.id, "amount" to price, "item_id" to plan, "json_response" to txn,
                "txn_id" to txn, "status" to "success", "payment_gatway" to "razorpay")
        }
        val history = open(PaymentHistoryListActivity::class.java)
        // Newest first: the VIP order of 799 is row 0 and adds no coins, and the 100-coin order of
        // 99 follows it.
        assertEquals(listOf("+0 Coins", "₹ 799"), history.row(0).let { listOf(it.text(R.id.tvNoOfCoins), it.text(R.id.tvPrice)) })
        assertEquals(listOf("+100 Coins", "₹ 99"), history.row(1).let { listOf(it.text(R.id.tvNoOfCoins), it.text(R.id.tvPrice)) })
    }

    @Test
    fun anUnpaidPlanCreditsNothingAndLeavesNoHistory() {
        val coins = open(BuyCoinsActivity::class.java)
        // No payment was armed here, so the checkout reports a cancellation and the wallet stays
        // at 0.
        coins.row(0).performClick()
        assertEquals("Payment failed: 0 Payment cancelled by user", toast("Payment"))
        assertEquals("0", post("buy_wallet_balance", "id" to user.id).getString("balance"))

        val history = open(PaymentHistoryListActivity::class.java)
        // The adapter is awaited before counting, so the count is read from a list that has been
        // set.
        assertEquals(0, await { history.findViewById<RecyclerView>(R.id.recycler_view).adapter }.itemCount)
    }
}
