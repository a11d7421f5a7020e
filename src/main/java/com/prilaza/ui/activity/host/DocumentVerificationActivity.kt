/*
 * Collects a mobile number, a country and a selfie from a host and posts them to the document
 * verification endpoint. Click handlers are wired in onHandlerListener. Submit runs validation and
 * then wsDocumentVerification, which needs selectedThumbBitmap, set earlier by onActivityResult
 * from the camera or gallery result. The country label is refilled from
 * CountryListActivity.countryName on every onResume, so a choice made in that screen shows up on
 * return. A success status from the server, or a tap on the cross button, replaces the task with
 * HostDashboardActivity.
 */
package com.prilaza.ui.activity.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.ui.activity.signup.CountryListActivity
import com.prilaza.util.MarshMallowPermissionUtils
import com.prilaza.util.MyPreferenceStore
import com.prilaza.util.Utils

import java.io.FileNotFoundException
import java.io.InputStream

import kotlinx.android.synthetic.main.activity_document_verification.*

import org.json.JSONException
import org.json.JSONObject

class DocumentVerificationActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_verification)
    }

    public override fun onResume() {
        super.onResume()
        // The shared static is read here rather than in onCreate because CountryListActivity is
        // started without a result callback, so this is how the chosen country gets back to this
        // screen.
        val strCountryName : String = CountryListActivity.countryName
        tvCountry.setText(strCountryName)
    }

    override fun onHandlerListener() {
        tvTakeSelfie.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View?) {
                takeImageFromCamera()
            }
        })
        tvSubmit.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View?) {
                // The request is sent only when every field passes; otherwise validation shows its
                // own alert.
                if (validation()) {
                    wsDocumentVerification()
                }
            }
        })
        imgCross.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                val intentHome = Intent(this@DocumentVerificationActivity, HostDashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes the existing task, so pressing back on
                // the dashboard does not return to this form.
                intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intentHome)
                finish()
                overridePendingTransition(R.anim.left_in, R.anim.left_out)
            }
        })
        tvCountry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intentHome = Intent(this@DocumentVerificationActivity, CountryListActivity::class.java)
                startActivity(intentHome)
            }
        })
    }

    override fun onInitializations() {

    }

    /**
     * Checks the fields in the order mobile number, country, selfie and stops at the first missing
     * one, focusing it when it is a view and showing an alert. Text is trimmed first, so a value
     * made only of spaces counts as empty.
     */
    private fun validation(): Boolean {
        if (TextUtils.isEmpty(edtMobileNumber.getText().toString().trim())) {
            edtMobileNumber.requestFocus()
            showAlertOk("Please Enter Mobile Number")
            return false
        }else if (TextUtils.isEmpty(tvCountry.getText().toString().trim())) {
            tvCountry.requestFocus()
            showAlertOk("Please Enter Country")
            return false
        }else if (selectedThumbBitmap == null) {
            showAlertOk("Please Take a Selfie")
            return false
        }
        return true
    }

    private fun takeImageFromCamera() {
        // Without camera permission, the permission is requested instead of opening the camera.
        if (MarshMallowPermissionUtils.checkPermissionForCamera(this)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, MarshMallowPermissionUtils.CAMERA_REQUEST_CODE)
        } else {
            MarshMallowPermissionUtils.requestPermissionForCamera(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, which leaves any earlier selfie in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MarshMallowPermissionUtils.CAMERA_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }
                // Because no output URI is passed, the camera app returns a small thumbnail Bitmap
                // under the "data" extra, and that thumbnail is what gets uploaded.
                selectedThumbBitmap = data.getExtras()!!.get("data") as Bitmap
                imgUser.setImageBitmap(selectedThumbBitmap)
            } else if (requestCode == MarshMallowPermissionUtils.GALLERY_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    // This first stream is used only to read the image bounds. That pass consumes
                    // it, so a fresh stream is opened for the real decode below.
                    val iStream: InputStream? = getContentResolver().openInputStream(data.getData()!!)
                    val o: BitmapFactory.Options = BitmapFactory.Options()
                    o.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(iStream, null, o)
                    if (o.outWidth == -1 || o.outHeight == -1) { // not an image
                        Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                        return
                    }
                    val requiredSize: Int = Utils.dpToPx(this, 100)
                    // Sampling uses the longer side. For a 1200x900 image and a requiredSize of
                    // 300 the factor is 1200/300 = 4, which decodes to 300x225. Images already
                    // within the size decode at full resolution.
                    if (o.outWidth > requiredSize || o.outHeight > requiredSize) {
                        // decode with inSampleSize
                        o.inSampleSize = if (o.outHeight > o.outWidth) o.outHeight / requiredSize else o.outWidth / requiredSize
                    }
                    o.inJustDecodeBounds = false
                    selectedThumbBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()!!), null, o)
                    imgUser.setImageBitmap(selectedThumbBitmap)
                } catch (e: FileNotFoundException) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Holds the latest selfie from either source; validation requires it and
     * wsDocumentVerification encodes it.
     */
    var selectedThumbBitmap : Bitmap? = null
    private fun wsDocumentVerification() {
        if (selectedThumbBitmap != null) {
            // The bitmap is encoded before the request is built, because getParams reads
            // mProfileImage later, when Volley assembles the form body.
            mProfileImage = Utils.getStringImage(selectedThumbBitmap!!)
        } else {
            mProfileImage = ""
        }
        // Both listeners call hideProgress first, so the dialog closes on every outcome, including
        // a JSON parse failure.
        showProgress("Please wait...")
        val stringRequest : StringRequest = object : StringRequest(Request.Method.POST, Const.URL_DOCUMENT_VERIFICATION,
                object : Response.Listener<String?> {
                    public override fun onResponse(response: String?) {
                        try {
                            hideProgress()
                            if (response != null) {
                                Log.e(TAG, response.toString())
                                val jsonObject: JSONObject = JSONObject(response)
                                var status : String
                                // A missing status or message key becomes an empty string, so a
                                // response without them matches neither status and leaves the
                                // screen open.
                                if (jsonObject.has(Const.KEY_STATUS)) {
                                    status = jsonObject.getString(Const.KEY_STATUS)
                                } else {
                                    status = ""
                                }
                                var message : String
                                if (jsonObject.has(Const.KEY_MESSAGE)) {
                                    message = jsonObject.getString(Const.KEY_MESSAGE)
                                } else {
                                    message = ""
                                }
                                // Only a success status moves on, clearing the task and opening
                                // the dashboard the same way the cross button does.
                                if (status.equals(Const.KEY_SUCCESS)) {
                                    val intentHome = Intent(this@DocumentVerificationActivity, HostDashboardActivity::class.java)
                                    intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intentHome)
                                    finish()
                                    overridePendingTransition(R.anim.left_in, R.anim.left_out)
                                } else if (status.equals(Const.KEY_FAILURE)) {
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        hideProgress()
                        // Only server, timeout and network errors show a toast; any other
                        // VolleyError just hides the progress.
                        if (error is ServerError) {
                            showToast("Could't connect to server, Please try after some time")
                        } else if (error is TimeoutError) {
                            showToast("Connection Timed Out, Please try after some time")
                        } else if (error is NetworkError) {
                            showToast("Bad Network Connection, Please try after some time")
                        }
                    }
                }
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> = HashMap()
                params.put("app_key", Const.AUTHENTICATION_TOKEN)
                params.put(Const.KEY_ID, MyPreferenceStore.getPreference(this@DocumentVerificationActivity).getString(MyPreferenceStore.PREF_ID))
                params.put(Const.KEY_DISCRIPTION, "")
                params.put(Const.KEY_IMAGE, mProfileImage)
                params.put(Const.KEY_COUNTRY, tvCountry.getText().toString().trim())
                params.put(Const.KEY_MOBILE_NUMBER, edtMobileNumber.getText().toString().trim())
                // Only the keys are logged, not the values.
                Log.e("param", "document Params:${params.keys}")
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    override fun isConnected(networkStatus: Boolean) {

    }

    public override fun onRefresh() {

    }

    val TAG: String = javaClass.name
    /**
     * Holds the encoded selfie for the next request; it stays empty until wsDocumentVerification
     * fills it.
     */
    var mProfileImage : String = ""
}
