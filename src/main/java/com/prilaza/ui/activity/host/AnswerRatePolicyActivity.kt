/*
 * Shows a policy screen whose content comes from its layout; setUpHeader titles the shared header
 * and makes its back image close the activity.
 */
package com.prilaza.ui.activity.host

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.prilaza.R

class AnswerRatePolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_rate_policy)
        // Runs after setContentView, since the header views it looks up come from that layout.
        setUpHeader()
    }

    fun setUpHeader(){
        findViewById<TextView>(R.id.tvHeaderTitle).text = "Answer Rate Policy"
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }
}
