/*
 * Shows the reports layout and closes when the back image is tapped. The back handler is attached
 * in the onHandlerListener override rather than in onCreate, and the remaining BaseActivity hooks
 * do nothing.
 */
package com.prilaza.ui.activity.host

import android.os.Bundle
import android.view.View

import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R

import kotlinx.android.synthetic.main.fragment_reports_home_layout.*

class HostReportsActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_reports_home_layout)
    }

    override fun onHandlerListener() {
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onInitializations() {

    }

    override fun isConnected(networkStatus: Boolean) {

    }

    public override fun onRefresh() {

    }
}
