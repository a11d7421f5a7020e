/*
 * Displays the host verification benefits layout and leaves it, with a right-slide transition,
 * when the back image is tapped. A viewPager helper fills the pager with a SliderAdapter over a
 * list of strings, links the circle indicator to the pager and builds a runnable that steps
 * through the pages. The page counter lives in the companion object, so every instance of this
 * screen shares it.
 */
package com.prilaza.ui.activity.host

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.adapter.SliderAdapter

import kotlinx.android.synthetic.main.activity_host_verification_benefits.*

import me.relex.circleindicator.CircleIndicator

class HostVerificationBenefitsActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host_verification_benefits)

    }

    public override fun onResume() {
        super.onResume()
    }

    override fun onHandlerListener() {
        imgBack.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(p0: View?) {
                finish()
                overridePendingTransition(R.anim.right_in, R.anim.right_out)
            }
        })

    }

    private fun viewPager(arrayListProducts: ArrayList<String>) {
        val indicator : CircleIndicator = findViewById<View>(R.id.indicator) as CircleIndicator
        pager.setAdapter(SliderAdapter(this, arrayListProducts))
        indicator.setViewPager(pager)
        val handler : Handler = Handler()
        val Update : Runnable = object : Runnable {
            override fun run() {
                // The counter wraps at the list size before moving. With three items the pages go
                // 0, 1, 2 and then back to 0, and the post-increment leaves currentPage pointing
                // at the next page to show.
                if (currentPage == arrayListProducts.size) {
                    currentPage = 0
                }
                pager.setCurrentItem(currentPage++, true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onInitializations() {

    }

    override fun isConnected(networkStatus: Boolean) {
    }

    public override fun onRefresh() {
    }

    val TAG: String = javaClass.name
    var roomId : String = ""
    var userId : String = ""
    var userOnlineStatus : String = ""
    var isFollow : String = ""
    companion object {
        /**
         * This is static, so its value survives between instances and carries the slider position
         * over.
         */
        var currentPage : Int = 0
        var arrayListViewPager : ArrayList<String> = ArrayList()
    }
}
