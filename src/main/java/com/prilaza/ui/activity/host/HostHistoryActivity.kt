/*
 * Shows the history layout, titles its toolbar and makes the navigation icon close the screen with
 * a right-slide transition; the other BaseActivity hooks are left empty.
 */
package com.prilaza.ui.activity.host

import android.os.Bundle
import android.view.View

import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R

import kotlinx.android.synthetic.main.fragment_hisotry_home_layout.*

class HostHistoryActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_hisotry_home_layout)
        setUpHeader()
    }
    fun setUpHeader() {
        toolbarHeader.setTitle("History")
        toolbarHeader.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                // The transition is applied right after finish so that this exit animation
                // replaces the default one.
                overridePendingTransition(R.anim.right_in, R.anim.right_out)
            }
        })
    }

    override fun onHandlerListener() {

    }

    override fun onInitializations() {

    }

    override fun isConnected(networkStatus: Boolean) {

    }

    public override fun onRefresh() {

    }
}
