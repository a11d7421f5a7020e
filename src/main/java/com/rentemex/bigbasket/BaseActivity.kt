/*
 * Gives activities a shared base that checks connectivity on creation, registers through
 * AppController on every resume and implements the IFrame helpers for logging, toasts, alert
 * dialogs and a progress dialog. Subclasses supply onHandlerListener, onInitializations and
 * isConnected. setContentView calls the first two right after inflating the layout, so views can
 * be looked up there. One field holds the progress dialog: showProgress replaces it and
 * hideProgress dismisses and clears it.
 */
package com.rentemex.bigbasket

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prilaza.app.AppController
import com.prilaza.network.ConnectivityReceiverNetwork
import com.prilaza.network.NoNetworkConnDialog
import com.prilaza.ui.base.IFrame

abstract class BaseActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener,
    ConnectivityReceiverNetwork.ConnectivityReceiverListener, IFrame {

    /**
     * Set by showProgress and cleared by hideProgress only after it dismisses a dialog that is
     * still showing.
     */
    internal var progressDialog: ProgressDialog? = null
    internal var sharedPreferences: SharedPreferences? = null

    // Clears the progress dialog reference
    fun BaseActivity() {
        progressDialog = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status reaches isConnected while super.onCreate is still running, so if a subclass
        // calls setContentView afterwards, onInitializations has not run yet.
        checkConnection()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Order matters: the layout must exist before the subclass hooks look up views, and
        // listeners are wired before onInitializations runs.
        this.onHandlerListener()
        this.onInitializations()
    }

    protected abstract fun onHandlerListener()

    protected abstract fun onInitializations()

    protected abstract fun isConnected(networkStatus: Boolean)

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        // Only a lost connection is acted on; regaining it shows nothing and does not call
        // isConnected.
        if (!isConnected) {
            NoNetworkConnDialog.showErrorDialog(this)
        }
    }

    private fun openDilogMessage(isConnected: Boolean) {
        val message: String
        val builder = AlertDialog.Builder(this)
        message = if (isConnected) "Good! Connected to Internet" else "Sorry! Not connected to internet"
        builder.setMessage(message).setTitle("Connection")
        builder.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
            }
        })
        builder.create().show()
    }


    override fun onResume() {
        // The ?. call below skips registration when AppController.getInstance returns null; it
        // runs again on each resume, after super.onResume.
        super.onResume()
        // register connection status listener
        AppController.getInstance()?.setConnectivityListener(this)


    }

    private fun checkConnection() {
        // Whichever branch runs, isConnected receives exactly the value read here.
        val isConnected = ConnectivityReceiverNetwork.isConnected(this)
        if (!isConnected) {
            isConnected(false)
        } else {
            isConnected(true)
        }
    }

    override fun logMessage(msg: String) {
        // Tags entries with the activity's class name relative to its package, so the log shows
        // which subclass wrote them.
        Log.d(this.localClassName, msg)
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun showAlert(msg: String) {
        // No dialog is built while the activity is finishing. Because it is not cancelable, back
        // or outside touches cannot close it; only a button can.
        if (!isFinishing()) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setNegativeButton("No", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, i: Int) {
                        dialog.dismiss()
                    }
                })
                .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        dialog.dismiss()
                    }
                })
            val alert = alertDialogBuilder.create()
            alert.show()
        }
    }

    override fun showAlertOk(msg: String) {
        if (!isFinishing()) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        dialog.dismiss()
                    }
                })
            val alert = alertDialogBuilder.create()
            alert.show()
        }
    }

    override fun showAlertFinish(msg: String) {
        if (!isFinishing()) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(msg).setTitle("Alert").setCancelable(false)
                .setNegativeButton("Ok", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        finish()
                    }
                })
            val alert = alertDialogBuilder.create()
            alert.show()
        }
    }

    override fun showProgress(msg: String) {
        if (!isFinishing()) {
            // A new dialog is created on each call, and touches outside it do not dismiss it.
            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage(msg)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.show()
        }
    }

    override fun hideProgress() {
        // This does nothing when no dialog was created or it is already hidden.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }
}
