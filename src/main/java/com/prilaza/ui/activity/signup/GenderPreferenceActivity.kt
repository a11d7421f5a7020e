/*
 * Lets the user pick a gender and opens CompleteProfileActivity with matching extras: male is sent
 * with user_type "user", female with user_type "host".
 */
package com.prilaza.ui.activity.signup

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.cardview.widget.CardView

import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R

class GenderPreferenceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gender_prefrence)

        val type: String? = intent.getStringExtra("id")

        // This screen is not finished when a card is tapped, so pressing Back on the profile
        // screen returns here.
        findViewById<CardView>(R.id.llMale).setOnClickListener {
            val intent = Intent(this, CompleteProfileActivity::class.java)
            intent.putExtra("gender", "male")
            intent.putExtra("user_type", "user")
            startActivity(intent)
        }


        findViewById<CardView>(R.id.llFemale).setOnClickListener {
            val intent = Intent(this, CompleteProfileActivity::class.java)
            intent.putExtra("gender", "female")
            intent.putExtra("user_type", "host")
            startActivity(intent)
        }
    }

    /**
     * The BaseActivity hooks are left empty; all setup happens in onCreate.
     */
    override fun onInitializations() {

    }

    override fun onRefresh() {

    }

    override fun onHandlerListener() {

    }

    override fun isConnected(networkStatus: Boolean) {

    }
}
