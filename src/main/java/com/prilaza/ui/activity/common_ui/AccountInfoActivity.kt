/*
 * Settings screen that shows the payment-method row only for users whose stored type is "host",
 * and wires each row either to open another screen or to log out. Logging out shows a progress
 * dialog, waits two seconds, marks the user logged out and offline in preferences, then restarts
 * at the landing screen in a fresh task. Leaving through the toolbar arrow or Back plays the same
 * slide-out animation.
 */
package com.prilaza.ui.activity.common_ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.ui.activity.host.PaymentMethodActivity
import com.prilaza.ui.activity.signup.LandingActivity
import com.prilaza.util.MyPreferenceStore

class AccountInfoActivity : BaseActivity() {

    override fun onInitializations() {
        setUpHeader()
    }

    override fun isConnected(networkStatus: Boolean) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_info)


        // The comparison is exact and case-sensitive, so only the lowercase string "host" shows
        // the payment row and any other stored value hides it.
        if (MyPreferenceStore.getPreference(this@AccountInfoActivity).getString(MyPreferenceStore.PREF_USER_TYPE).equals("host")) {

            findViewById<RelativeLayout>(R.id.rlPaymentMethod).visibility=View.VISIBLE
            
        }else{
            findViewById<RelativeLayout>(R.id.rlPaymentMethod).visibility=View.GONE
        }
    }

    override fun onHandlerListener() {

        findViewById<RelativeLayout>(R.id.rlLogout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                try{
                    // The dialog stays up for the 2000 ms delay below; Handler() binds to the
                    // current thread's looper, which is the main thread because click callbacks
                    // run there.
                    showProgress("Please wait...")
                    // Log out after a short delay while the progress dialog is shown
                    Handler().postDelayed(Runnable {
                        MyPreferenceStore.getPreference(this@AccountInfoActivity).putBoolean(MyPreferenceStore.PREF_IS_LOGIN,false)
                        MyPreferenceStore.getPreference(application).putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS,"offline")
                        val intent = Intent(this@AccountInfoActivity, LandingActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK clears every activity in the current
                        // task, this one included, so Back from the landing screen cannot return
                        // to a logged-in screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                        // Runs in the same main-thread callback as finish(), which only schedules
                        // the activity's teardown, so the dialog is dismissed before the activity
                        // is destroyed.
                        hideProgress()
                    }, 2000)
                }catch (e:Exception){

                }
            }
        })

        findViewById<RelativeLayout>(R.id.rlTermsCondition).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@AccountInfoActivity, OpenWebviewActivity::class.java)
                startActivity(intent)
            }
        })
        findViewById<RelativeLayout>(R.id.rlPrivacyPolicy).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@AccountInfoActivity, OpenWebviewActivity::class.java)
                startActivity(intent)
            }
        })

        findViewById<RelativeLayout>(R.id.rlPaymentMethod).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // This row is only tappable for host users, since the user-type check in onCreate
                // sets it to GONE for everyone else.
                val intent = Intent(this@AccountInfoActivity, PaymentMethodActivity::class.java)
                startActivity(intent)
            }
        })

        findViewById<RelativeLayout>(R.id.rlChangePassword).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@AccountInfoActivity, ChangePasswordActivity::class.java)
                startActivity(intent)
            }
        })
    }

    override fun onRefresh() {
    }

    /**
     * Looks the toolbar up in the inflated layout, so it only finds it once setContentView has
     * run.
     */
    fun setUpHeader(){
        findViewById<Toolbar>(R.id.toolbarHeader).title ="Settings"
        findViewById<Toolbar>(R.id.toolbarHeader).setNavigationOnClickListener {
            finish()
            // Uses the same animation pair as onBackPressed, so both ways of leaving this screen
            // look alike.
            overridePendingTransition(R.anim.right_in ,R.anim.right_out)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.right_in ,R.anim.right_out)
    }
}
