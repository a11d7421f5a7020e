/*
 * Collects a new user's date of birth, nickname and profile picture, checks them, and posts them
 * with Volley to the complete-profile endpoint. Gender and user type come from the launching
 * intent, and gender decides whether a picture is required. A camera thumbnail or a downscaled
 * gallery image is stored in selectedThumbBitmap by onActivityResult, then encoded to a string at
 * validation and again at submission. On a success status, the response's user type, the user id
 * and a login flag are saved to preferences. The task is then replaced by document verification
 * for hosts or by the dashboard for everyone else.
 */
package com.prilaza.ui.activity.signup

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.api.Const.KEY_DATA
import com.prilaza.api.Const.KEY_DOB
import com.prilaza.api.Const.KEY_EMAIL
import com.prilaza.api.Const.KEY_FAILURE
import com.prilaza.api.Const.KEY_GENDER
import com.prilaza.api.Const.KEY_ID
import com.prilaza.api.Const.KEY_IMAGE
import com.prilaza.api.Const.KEY_MESSAGE
import com.prilaza.api.Const.KEY_NICK_NAME
import com.prilaza.api.Const.KEY_STATUS
import com.prilaza.api.Const.KEY_SUCCESS
import com.prilaza.api.Const.KEY_USER_TYPE
import com.prilaza.app.AppController
import com.prilaza.ui.activity.host.DocumentVerificationActivity
import com.prilaza.ui.activity.user.DashboardActivity
import com.prilaza.util.MarshMallowPermissionUtils.CAMERA_REQUEST_CODE
import com.prilaza.util.MarshMallowPermissionUtils.GALLERY_REQUEST_CODE
import com.prilaza.util.MarshMallowPermissionUtils.checkPermissionForCamera
import com.prilaza.util.MarshMallowPermissionUtils.checkPermissionToReadExternalStorage
import com.prilaza.util.MarshMallowPermissionUtils.requestPermissionForCamera
import com.prilaza.util.MarshMallowPermissionUtils.requestPermissionToReadExternalStorage
import com.prilaza.util.MyPreferenceStore
import com.prilaza.util.Utils

import kotlinx.android.synthetic.main.activity_complete_profile.*

import java.io.FileNotFoundException
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * Form state is held in fields so the click listeners, the activity-result callback and the
 * request's getParams all read the same values.
 */
class CompleteProfileActivity : BaseActivity()  {

    val TAG = javaClass.name

    /**
     * Both fields are filled from intent extras in onCreate and are sent to the server unchanged.
     */
    var gender = ""
    var userType = ""
    /**
     * Stays null until a picture is picked, and each later successful pick replaces it.
     */
    var selectedThumbBitmap: Bitmap? = null
    /**
     * Recomputed from selectedThumbBitmap in validate and wsCompleteProfile, and set to an empty
     * string when there is no bitmap.
     */
    var mProfileImage:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_profile)
        setBackground()
        // Runs before any listener can fire, so gender and userType are already set by the time
        // next is tapped.
        getIntentValue()
    }

    private fun getIntentValue() {
        // Both extras are required; the !! throws in onCreate if either one is absent.
        gender = intent.getStringExtra("gender")!!
        userType = intent.getStringExtra("user_type")!!
    }

    override fun onInitializations() {

    }

    fun setBackground() {
        window.setBackgroundDrawableResource(R.drawable.bg_login_signup)
    }

    override fun isConnected(networkStatus: Boolean) {}

    override fun onRefresh() {}

    override fun onHandlerListener() {

        tvDOB.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialogCalenderPopup()
            }
        })

        next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only the exact lowercase "male" skips the picture check. Any other value,
                // including an empty string, goes through validate, which also needs a picture.
                if(gender.equals("male")){
                    if(validationForNormalUser()){
                        wsCompleteProfile()
                    }
                }else {
                    if (validate()) {
                        wsCompleteProfile()
                    }
                }
            }
        })

        imgUser.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                selectThumbLayout()
            }
        })
    }

    /**
     * Encodes the current bitmap, shows progress, and queues a POST. The response listener hides
     * progress and either routes the user onward or does nothing.
     */
    private fun wsCompleteProfile() {

        if (selectedThumbBitmap != null) {
            mProfileImage = Utils.getStringImage(selectedThumbBitmap!!)
        } else {
            mProfileImage = ""
        }

        showProgress("Please wait...")

        val request = object : StringRequest(Request.Method.POST, Const.URL_COMPLETE_PROFILE,
            Response.Listener<String> {
                try {
                    hideProgress()
                    // status starts empty, so a response with no status key matches neither branch
                    // and only hides the progress.
                    if (it != null) {
                        Log.e(TAG, it.toString())
                        val jsonObject = JSONObject(it)
                        var status = ""
                        val msg: String
                        if (jsonObject.has(KEY_STATUS)) {
                            status = jsonObject.getString(KEY_STATUS)
                        }
                        if (jsonObject.has(KEY_MESSAGE)) {
                            msg = jsonObject.getString(KEY_MESSAGE)
                        }
                        if (status.equals(KEY_SUCCESS)) {

                            val data = jsonObject.optJSONObject(KEY_DATA)
                            val id = data.optString(KEY_ID)
                            val email = data.optString(KEY_EMAIL)
                            // Routing uses the user type returned by the server, not the userType
                            // extra from the intent.
                            val user_type: String = data.optString(KEY_USER_TYPE)

                            MyPreferenceStore.getPreference(this@CompleteProfileActivity)
                                .putString(MyPreferenceStore.PREF_USER_TYPE, user_type)

                            // "host" leads to document verification with a slide animation, and
                            // any other value leads to the dashboard. Both clear the task so Back
                            // cannot return here.
                            if(user_type.equals("host")){
                                val intent = Intent(this@CompleteProfileActivity, DocumentVerificationActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                                overridePendingTransition(R.anim.left_in, R.anim.left_out)
                                finish()
                            } else {

                                var intent = Intent(this@CompleteProfileActivity, DashboardActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                                finish()
                            }

                            // finish() only schedules the close, so these preference writes still
                            // run in this same callback after the new activity is started.
                            MyPreferenceStore.getPreference(this@CompleteProfileActivity)
                                .putBoolean(MyPreferenceStore.PREF_IS_LOGIN, true)

                            MyPreferenceStore.getPreference(this@CompleteProfileActivity)
                                .putString(MyPreferenceStore.PREF_ID, id)

                        } else if (status.equals(KEY_FAILURE)) {
                        }
                    }
                } catch (je: JSONException) {
                    // Progress was hidden before parsing, so a malformed response only leaves a
                    // stack trace and shows no message.
                    je.printStackTrace()
                }
            },
            Response.ErrorListener {
                // Only server, timeout and network errors (the last includes NoConnectionError)
                // get a toast. Any other VolleyError just hides the progress.
                hideProgress()
                if (it is ServerError) {
                    showToast("Could't connect to server, Please try after some time")
                } else if (it is TimeoutError) {
                    showToast("Connection Timed Out, Please try after some time")
                } else if (it is NetworkError) {
                    showToast("Bad Network Connection, Please try after some time")
                }
            }) {

            // Volley calls this when it builds the form-encoded body. The id is the one saved in
            // preferences earlier in the signup flow.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@CompleteProfileActivity).getString(MyPreferenceStore.PREF_ID)
                params.put(KEY_GENDER, gender)
                params.put(KEY_DOB, tvDOB.text.toString())
                params.put(KEY_IMAGE, "")
                params.put(KEY_NICK_NAME, edtNickName.text.toString())
                // Replaces the empty image value put two lines above, so the encoded picture, or
                // an empty string, is what gets sent.
                params.put(KEY_IMAGE, mProfileImage)
                params.put(KEY_USER_TYPE, userType)

                // Logs every field except app_key.
                Log.e("param", "login-signup Params:" + params.filterKeys { it != "app_key" })
                return params
            }
        }

        // With a safe call, the request is simply not queued if getInstance returns null.
        val mRequestQueue = AppController.getInstance()
        mRequestQueue?.addToRequestQueue(request)
    }

    /**
     * Checks the picture, then the date of birth, then the nickname, and stops at the first
     * failure with its toast. As a side effect it refreshes mProfileImage.
     */
    fun validate(): Boolean {

        if (selectedThumbBitmap != null) {
            mProfileImage = Utils.getStringImage(selectedThumbBitmap!!)
        } else {
            mProfileImage = ""
        }

        if (mProfileImage.equals("")) {
            showToast("Please choose profile picture")
            return false
        } else if (tvDOB.text.toString().trim().length == 0) {
            showToast("Choose date of birth")
            return false
        } else if (edtNickName.text.toString().trim().length == 0) {
            showToast("Please Enter nick name")
            return false
        } else {
            return true
        }
    }

    /**
     * Same order as validate but without the picture check. Blank or whitespace-only text fails.
     */
    fun validationForNormalUser(): Boolean{
       if (tvDOB.text.toString().trim().length == 0) {
            showToast("Choose date of birth")
            return false
        } else if (edtNickName.text.toString().trim().length == 0) {
           showToast("Please Enter nick name")
            return false
        } else {
            return true
        }
    }
    /**
     * Opens on today's date and writes the pick as zero-padded day-month-year. For example, year
     * 1990, monthOfYear 2 and day 5 give "05-03-1990".
     */
    private fun dialogCalenderPopup() {

        var strMonth:String? = null
        var dateStr:String? = null

        // Get Current Date
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                val monthPlus = monthOfYear + 1

                // DatePicker months are zero-based, hence the +1 above before padding.
                if (monthPlus < 10) strMonth = "0$monthPlus" else strMonth = monthPlus.toString()
                if (dayOfMonth < 10) dateStr = "0$dayOfMonth" else dateStr =
                    dayOfMonth.toString()
                tvDOB.text = "$dateStr-$strMonth-$year"


            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
    }


    /**
     * Shows a chooser with camera and gallery buttons. Each button starts its action and then
     * dismisses the chooser; the result arrives in onActivityResult.
     */
    fun selectThumbLayout(): Unit {

        val builder = AlertDialog.Builder(this)
        val v =
            LayoutInflater.from(this).inflate(R.layout.dialog_select_image, null)
        builder.setView(v)
        val dialog = builder.show()

        val cameraButton = v.findViewById<TextView>(R.id.cameraButton)
        val galleryButton = v.findViewById<TextView>(R.id.galleryButton)

        cameraButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clicked: View?) {
                takeImageFromCamera()
                dialog.dismiss()
            }
        })

        galleryButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clicked: View?) {
                pickImageFromGallery()
                dialog.dismiss()
            }
        })
    }


    /**
     * Without camera permission this only asks for it and opens nothing, so the user has to tap
     * again.
     */
    private fun takeImageFromCamera() {
        if (checkPermissionForCamera(this)) {
            // With no EXTRA_OUTPUT set, the camera app returns a small thumbnail bitmap in the
            // "data" extra.
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
        } else {
            requestPermissionForCamera(this)
        }
    }

    private fun pickImageFromGallery() {
        //Check for runtime permission
        if (checkPermissionToReadExternalStorage(this)) {
            // Any image provider may answer, and the returned content URI is decoded in
            // onActivityResult.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, GALLERY_REQUEST_CODE)
        } else {
            requestPermissionToReadExternalStorage(this)
        }
    }

    /**
     * Shows a non-cancellable dialog that the OK button closes, with the title and message taken
     * from string resources.
     */
    private fun openAlertDialog(title: Int, message: Int) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton("Ok", null)

        alertDialogBuilder.show()
    }

    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, so any earlier picture stays selected.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                //data will be contained here
                if (data == null) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }
                val extra = data.extras
                // Takes the camera's in-memory thumbnail directly, with no extra scaling.
                selectedThumbBitmap = extra!!["data"] as Bitmap
                imgUser.setImageBitmap(selectedThumbBitmap)

            } else if (requestCode == GALLERY_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }

                // Decodes in two passes: first it reads only the size, then it decodes a
                // subsampled bitmap so large gallery images are not loaded at full resolution.
                try {
                    val inputStream = contentResolver.openInputStream(
                        data.data!!
                    )

                    //read only the image bounds first
                    var bitmapOptions = BitmapFactory.Options()
                    bitmapOptions.inJustDecodeBounds = true
                    // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth
                    // and outHeight. The stream is used up, so it is closed.
                    BitmapFactory.decodeStream(inputStream, null, bitmapOptions)
                    inputStream?.close()
                    // A size of -1 means the data could not be read as an image.
                    if (bitmapOptions.outWidth == -1 || bitmapOptions.outHeight == -1) {
                        Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }

                    //Scale the image and maintain aspect ratio
                    val maxPreview = Utils.dpToPx(this, 100)
                    // Divides the longer side by the preview size. For example, a 4000x3000 image
                    // with a 300px preview gives 13; the decoder rounds that down to 8, giving
                    // about 500x375.
                    if (bitmapOptions.outWidth > maxPreview || bitmapOptions.outHeight > maxPreview) {
                        bitmapOptions.inSampleSize =
                            if (bitmapOptions.outHeight > bitmapOptions.outWidth) bitmapOptions.outHeight / maxPreview else bitmapOptions.outWidth / maxPreview
                    }

                    bitmapOptions.inJustDecodeBounds = false
                    // The first stream was consumed by the bounds pass, so a fresh stream is
                    // opened, and use closes it after the decode.
                    val selectedImage = contentResolver.openInputStream(
                        data.data!!
                    ).use {
                        BitmapFactory.decodeStream(it, null, bitmapOptions)
                    }

                    selectedThumbBitmap = selectedImage
                    imgUser.setImageBitmap(selectedThumbBitmap)

                } catch (e: FileNotFoundException) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
        }

    }


}
