/*
 * Gives fragments the same helper set as the activity base: connectivity checks, logging, toasts,
 * alert and progress dialogs, plus a 12-hour time picker and a snackbar. onViewCreated drives
 * subclass setup in a fixed order of getIds, then handleListener, then initializations, so views
 * are found before listeners and initial state use them. Connectivity reaches the abstract
 * isConnected once at onCreate and again whenever the registered listener fires, for both lost and
 * regained connections. The alert and progress helpers build on the host activity and return
 * without effect while the fragment has none.
 */
package com.rentemex.doctor

import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.prilaza.app.AppController
import com.prilaza.network.ConnectivityReceiverNetwork
import com.prilaza.ui.base.IFrame

import java.util.Calendar

abstract class BaseFragment : Fragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, IFrame ,ConnectivityReceiverNetwork.ConnectivityReceiverListener {

    /**
     * Every fragment subclass logs under this one fixed tag, unlike the activity base, which uses
     * the class name.
     */
    internal val TAG = "BASEFRAGMENT"
    internal var progressDialog: ProgressDialog? = null

    /** The fragment's view; throws if it has none yet (androidx.fragment 1.0 lacks this member). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // checkConnection dereferences activity with !!, which holds here because a fragment's
        // onCreate runs only after it is attached.
        checkConnection()
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        // Unlike the activity base, both states are forwarded, so subclasses also see reconnects.
        if (!isConnected) {
            isConnected(false)
        } else {
            isConnected(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after the view exists, so getIds can look up children in it.
        getIds(view)
        handleListener()
        initializations()
    }

    protected abstract fun getIds(view: View)
    protected abstract fun handleListener()
    protected abstract fun initializations()
    protected abstract fun isConnected(networkStatus: Boolean)

    private fun checkConnection() {
        val isConnected = ConnectivityReceiverNetwork.isConnected(activity!!)
        if (!isConnected) {
            isConnected(false)
        } else {
            isConnected(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // register connection status listener
        AppController.getInstance()?.setConnectivityListener(this)
    }

    override fun logMessage(msg: String) {
        Log.d(TAG, msg)
    }

    override fun showToast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    override fun showAlertFinish(msg: String) {
        // The local copy lets Kotlin smart-cast the nullable activity once the null check passes.
        val activity = activity
        if (activity != null) {
            val alertDialogBuilder = AlertDialog.Builder(activity)
            alertDialogBuilder.setMessage(msg).setTitle("Alert").setCancelable(false)
                .setNegativeButton("Ok", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        // Tapping Ok closes the host activity, not just this fragment.
                        this@BaseFragment.activity!!.finish()
                    }
                })
            val alert = alertDialogBuilder.create()
            alert.show()
        }
    }

    override fun showAlert(msg: String) {
        val activity = activity
        if (activity != null) {
            val alertDialogBuilder = AlertDialog.Builder(activity)
            alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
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
        val activity = activity
        if (activity != null) {
            val alertDialogBuilder = AlertDialog.Builder(activity)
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

    override fun showProgress(msg: String) {
        if (activity != null) {
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(msg)
            // Unlike the activity version, a tap outside dismisses this progress dialog.
            progressDialog!!.setCanceledOnTouchOutside(true)
            progressDialog!!.show()
        }
    }

    override fun hideProgress() {
        // While detached, the call returns without touching the field; otherwise it clears the
        // field only after dismissing a showing dialog.
        if (activity != null) {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
            }
        }
    }

    fun showTimePickerDialog(editText: EditText) {
        // Get Current Time
        val c = Calendar.getInstance()
        // The picker opens on the current hour and minute, and the trailing false argument selects
        // the 12-hour clock view.
        val mHour = c.get(Calendar.HOUR_OF_DAY)
        val mMinute = c.get(Calendar.MINUTE)

        // Launch Time Picker Dialog
        val timePickerDialog = TimePickerDialog(activity,
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->

                var hour = hourOfDay
                var AM_PM = "AM"

                // This converts the 0–23 hour to 12-hour form: 9 stays 9 AM and 15 becomes 3 PM.
                // The first branches leave 0 and 12 unchanged as AM, so the two checks after them
                // turn 0 into 12 AM and 12 into 12 PM.
                if (hourOfDay < 12) {
                    hour = hourOfDay
                    AM_PM = "AM"
                } else if (hourOfDay > 12) {
                    hour = hourOfDay - 12
                    AM_PM = "PM"
                }
                if (hourOfDay == 0) {
                    hour = 12
                    AM_PM = "AM"
                }
                if (hourOfDay == 12) {
                    AM_PM = "PM"
                    hour = 12
                }
                // Minutes under 10 get a leading zero, so 14:05 is written as "2 : 05 PM".
                editText.setText(hour.toString() + " : " + (if (minute < 10) "0$minute" else minute).toString() + " " + AM_PM)

            }, mHour, mMinute, false)
        timePickerDialog.show()
    }

    protected fun showSnakBar(v: View, str: String) {
        // Shown for LENGTH_LONG; Snackbar searches upward from the given view for a parent to
        // display in.
        val snackbar = Snackbar
            .make(v, str, Snackbar.LENGTH_LONG)

        snackbar.show()
    }


}
