/*
 * Shows the host earning policy layout, sets its header title through setUpHeader from onCreate,
 * and closes the screen when the back image is tapped.
 */
package com.prilaza.ui.activity.host

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.prilaza.R

import kotlinx.android.synthetic.main.activity_earning_policy.*

class EarningPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning_policy)
        // This must run after setContentView, because the header views come from the layout set
        // just above.
        setUpHeader()
    }

    fun setUpHeader() {
        tvHeaderTitle.setText("Host Earning Policy")
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
}
