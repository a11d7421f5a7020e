package com.prilaza.network

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

object NoNetworkConnDialog {

    private var mDialog: AlertDialog.Builder? = null

    fun showErrorDialog(context: AppCompatActivity) {
        try {
            hideErrorDialog()
            mDialog=null
            mDialog= AlertDialog.Builder(context)
            mDialog!!.setTitle("Alert")
            mDialog!!.setMessage("Unable to connect to server. Please check your network connection and attempt to reconnect.")
            // Back presses and outside taps won't close it, so the Ok button, which dismisses
            // automatically, is the only way out.
            mDialog!!.setCancelable(false)
            mDialog!!.setPositiveButton("Ok"){ dialog, _ ->


            }
            mDialog!!.show()
            // The builder holds the activity, so it is let go once the dialog is shown.
            mDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideErrorDialog() {
        try {
            // No builder or dialog is kept, so there is no shown dialog to dismiss here
            val dialog = mDialog
        } catch (e: java.lang.Exception) {
        }
    }

}
