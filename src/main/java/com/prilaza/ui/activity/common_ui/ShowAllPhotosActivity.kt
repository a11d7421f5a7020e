/*
 * Shows the signed-in user's album as six fixed image slots, and lets the user add a photo from
 * the camera or gallery or remove one by its slot. Every server call is a Volley POST that carries
 * the app key and the stored user id. The profile fetch parses the reply with Gson into
 * arrayListFollowingList, and setToView and setImage map its image list onto img1 to img6 and
 * their delete buttons. Uploads and deletes never edit the slots themselves; on a success status
 * each starts a fresh profile fetch, which redraws them. A captured or picked picture passes
 * through onActivityResult, which scales and encodes it before wsUploadPicture sends it.
 */
package com.prilaza.ui.activity.common_ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.bigbasket.BaseActivity
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.adapter.ShowAllPhotosAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.model.ResponseMyProfileDTO
import com.prilaza.util.MarshMallowPermissionUtils
import com.prilaza.util.MyPreferenceStore
import com.prilaza.util.Utils

import java.io.FileNotFoundException

import kotlinx.android.synthetic.main.activity_show_all_photos.*

import org.json.JSONException
import org.json.JSONObject

class ShowAllPhotosActivity : BaseActivity() {
    var TAG = javaClass.name
    var internetStatus = false
    /**
     * After a successful fetch this holds exactly one profile, and setToView and wsDeletePhoto
     * both read only its index 0.
     */
    var arrayListFollowingList = ArrayList<ResponseMyProfileDTO>()
    private var mAdapter: ShowAllPhotosAdapter? = null

    /**
     * These values live on the class rather than on the instance, so the last picked bitmap and
     * its encoded string outlast any single activity instance.
     */
    companion object {
        val TAG = javaClass.name
        var isUpload=false
        var position = 0
        var selectedThumbBitmap: Bitmap? = null
        var mProfileImage: String = ""
    }


    /**
     * The fetch starts as soon as the layout is set; its reply arrives later on the main thread
     * through the Volley listener, which fills the slots.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_all_photos)
        wsShowAllPhotos()
    }

    /**
     * Each button passes its zero-based slot number, which wsDeletePhoto uses as an index into the
     * fetched image list; for example, imgDelete3 sends 2 and so deletes the third image in the
     * server's list.
     */
    override fun onHandlerListener() {
        imgDelete1.setOnClickListener {
                wsDeletePhoto(0)
        }
        imgDelete2.setOnClickListener {
            wsDeletePhoto(1)

        }
        imgDelete3.setOnClickListener {
            wsDeletePhoto(2)

        }
        imgDelete4.setOnClickListener {
            wsDeletePhoto(3)

        }
        imgDelete5.setOnClickListener {
            wsDeletePhoto(4)

        }
        imgDelete6.setOnClickListener {
            wsDeletePhoto(5)

        }
    }

    override fun onInitializations() {
        setUpHeader()
    }

    override fun onRefresh() {

    }

    /**
     * Keeps the latest connectivity flag that is passed to this override.
     */
    override fun isConnected(networkStatus: Boolean) {
        this.internetStatus = networkStatus
    }

    /**
     * Back navigation finishes the screen with a slide-out animation, and the right-hand header
     * button opens the camera or gallery chooser.
     */
    fun setUpHeader() {
        toolbarHeader.title = "Album"
        toolbarHeader.setNavigationOnClickListener {
            finish()
            overridePendingTransition(R.anim.right_in, R.anim.right_out)
        }
        tvRightButton.visibility = View.VISIBLE
        tvRightButton.text = "Upload"
        tvRightButton.setOnClickListener {
            selectThumbLayout()
        }


    }

    /**
     * Each choice starts its own flow and then dismisses the dialog; the chosen picture comes back
     * in onActivityResult under the matching request code.
     */
    fun selectThumbLayout() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_select_image, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.show()

        val btnGaestMode = dialogView.findViewById(R.id.cameraButton) as TextView
        btnGaestMode.setOnClickListener {
                takeImageFromCamera()
                alertDialog.dismiss()
        }
        val btnSignUp = dialogView.findViewById(R.id.galleryButton) as TextView
        btnSignUp.setOnClickListener {
            pickImageFromGallery()
            alertDialog.dismiss()
        }
    }
    /**
     * The picker accepts any image MIME type. If read permission is missing, the method only
     * requests it and returns without opening the picker.
     */
    private fun pickImageFromGallery() {
        if (MarshMallowPermissionUtils.checkPermissionToReadExternalStorage(this)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, MarshMallowPermissionUtils.GALLERY_REQUEST_CODE)
        } else
            MarshMallowPermissionUtils.requestPermissionToReadExternalStorage(this)
    }

    /**
     * Sends the encoded image string as the image field, together with the user id. A success
     * status triggers a refetch, so the slots are redrawn from the server's list. A failure status
     * shows the server's message as a toast.
     */
    private fun wsUploadPicture(mProfileImage: String) {
        val stringRequest: StringRequest = object : StringRequest(Method.POST, Const.URL_ADD_PICTURE, Response.Listener<String> { response ->

            try {
                if (response != null) {
                    Log.e("res> ", response.toString())
                    val obj = JSONObject(response)
                    var status: String = ""
                    if (obj.has(Const.KEY_STATUS)) {
                        status = obj.getString(Const.KEY_STATUS)
                    }
                    var message: String = ""
                    if (obj.has(Const.KEY_MESSAGE)) {
                        message = obj.getString(Const.KEY_MESSAGE)
                    }


                    if (status == Const.KEY_SUCCESS) {
                        if (obj.has(Const.KEY_IMAGE)) {
                            message = obj.getString(Const.KEY_IMAGE)
                        }
                         wsShowAllPhotos()
                    } else if (status == Const.KEY_FAILURE) {
                        showToast(message)
                    }
                }
                    } catch(e: JSONException) {
                e.printStackTrace()
            }


        }, Response.ErrorListener { error ->
            showToast("Could't connect to server, Please try after some time")
        }) {
            // Volley calls getParams when it builds the request body, so the stored user id is
            // read at send time and not when the request object is created.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@ShowAllPhotosActivity).getString(MyPreferenceStore.PREF_ID)
                params[Const.KEY_IMAGE] = mProfileImage
                // Subtracting the key returns a map without the app key, so the logged parameters
                // leave it out.
                Log.e(" params", (params - "app_key").toString())
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    private fun wsShowAllPhotos() {
        // The list is cleared before each fetch and again on its reply, and setToView and
        // wsDeletePhoto read only index 0, so the profile last fetched is the single entry even
        // when a reload (after an upload or delete) overlaps an earlier fetch.
        arrayListFollowingList.clear()

        val stringRequest: StringRequest = object : StringRequest(Method.POST, Const.URL_GET_USER_PROFILE, Response.Listener<String> { response ->
            try {
                // Any value other than 1 hides the spinner. It runs first so the spinner is hidden
                // whatever status follows.
                progress(2)
                if (response != null) {
                    Log.e(TAG, response.toString())
                    val obj = JSONObject(response)
                    var status: String = ""
                    if (obj.has(Const.KEY_STATUS)) {
                        status = obj.getString(Const.KEY_STATUS)
                    }
                    var message: String = ""
                    if (obj.has(Const.KEY_MESSAGE)) {
                        message = obj.getString(Const.KEY_MESSAGE)
                    }

                    if (status == Const.KEY_SUCCESS) {
                        val gson = Gson()
                        val responseDTO = ResponseMyProfileDTO()
                        // Gson maps the whole response body onto the profile DTO, including its
                        // image list.
                        val responseMyProfileDTO = gson.fromJson(response, ResponseMyProfileDTO::class.java)
                        arrayListFollowingList.clear()
                        arrayListFollowingList.add(responseMyProfileDTO)
                        setToView(arrayListFollowingList)
                    } else if (status== Const.KEY_FAILURE) {
                        // A failure status shows the server's own message with no retry button.
                        // Unknown statuses and network errors go to the retry layout, which
                        // fetches again.
                        errorLayout("server", message, "")
                    } else {
                        errorLayout("internal", "Try Again", "Retry")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            errorLayout("internal", "Try Again", "Retry")
        }) {
            // The annotation lets the override match the exception that Volley's getParams
            // declares.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@ShowAllPhotosActivity).getString(MyPreferenceStore.PREF_ID)
                Log.e("", "Params:${params - "app_key"}")
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * The photo count is the size of the first profile's image list. A null list makes the
     * non-null assertion throw here.
     */
    private fun setToView(arrayListFollowingList: ArrayList<ResponseMyProfileDTO>) {
        val length = arrayListFollowingList[0].imageList!!.size
        Log.e("length> ", "length:" + length)

        setImage(length,arrayListFollowingList)
    }

    private fun setImage(length: Int, arrayListFollowingList: ArrayList<ResponseMyProfileDTO>) {

        // Each count from 1 to 6 fills that many slots in order, hides the delete buttons of the
        // rest and resets their images. 0 (the last photo deleted) resets the first slot; for more
        // than 6 no view is touched, so the screen keeps whatever it showed before.
        when (length) {
            // Only slot 1 is reset here. Trace: deleting the only photo moves the count from 1 to
            // 0, and the earlier count-1 pass had already reset slots 2 to 6 and hidden their
            // buttons, so all six slots end up empty.
            0->{
                setDefaultImage(img1)
                setVisibleDeleteButtonGone(imgDelete1)
            }
            1->{
             // The image string is handed to Picasso as its load source. A null image entry throws
             // at the non-null assertion before Picasso runs.
             setImageToView(img1,arrayListFollowingList[0].imageList!![0].image!!)
                setVisibleDeleteButton(imgDelete1)
                setVisibleDeleteButtonGone(imgDelete2)
                setVisibleDeleteButtonGone(imgDelete3)
                setVisibleDeleteButtonGone(imgDelete4)
                setVisibleDeleteButtonGone(imgDelete5)
                setVisibleDeleteButtonGone(imgDelete6)
                setDefaultImage(img2)
                setDefaultImage(img3)
                setDefaultImage(img4)
                setDefaultImage(img5)
                setDefaultImage(img6)

            }
            2->{
                setImageToView(img1,arrayListFollowingList[0].imageList!![0].image!!)
                setImageToView(img2,arrayListFollowingList[0].imageList!![1].image!!)
                setVisibleDeleteButton(imgDelete1)
                setVisibleDeleteButton(imgDelete2)
                setDefaultImage(img3)
                setDefaultImage(img4)
                setDefaultImage(img5)
                setDefaultImage(img6)
                setVisibleDeleteButtonGone(imgDelete3)
                setVisibleDeleteButtonGone(imgDelete4)
                setVisibleDeleteButtonGone(imgDelete5)
                setVisibleDeleteButtonGone(imgDelete6)
            }
            3->{

                setImageToView(img1,arrayListFollowingList[0].imageList!![0].image!!)
                setImageToView(img2,arrayListFollowingList[0].imageList!![1].image!!)
                setImageToView(img3,arrayListFollowingList[0].imageList!![2].image!!)
                setVisibleDeleteButton(imgDelete1)
                setVisibleDeleteButton(imgDelete2)
                setVisibleDeleteButton(imgDelete3)
                setDefaultImage(img4)
                setDefaultImage(img5)
                setDefaultImage(img6)
                setVisibleDeleteButtonGone(imgDelete4)
                setVisibleDeleteButtonGone(imgDelete5)
                setVisibleDeleteButtonGone(imgDelete6)

            }
            4->{
                setImageToView(img1,arrayListFollowingList[0].imageList!![0].image!!)
                setImageToView(img2,arrayListFollowingList[0].imageList!![1].image!!)
                setImageToView(img3,arrayListFollowingList[0].imageList!![2].image!!)
                setImageToView(img4,arrayListFollowingList[0].imageList!![3].image!!)
                setVisibleDeleteButton(imgDelete1)
                setVisibleDeleteButton(imgDelete2)
                setVisibleDeleteButton(imgDelete3)
                setVisibleDeleteButton(imgDelete4)
                setDefaultImage(img5)
                setDefaultImage(img6)
                setVisibleDeleteButtonGone(imgDelete5)
                setVisibleDeleteButtonGone(imgDelete6)
            }
            5->{
                setImageToView(img1,arrayListFollowingList[0].imageList!![0].image!!)
                setImageToView(img2,arrayListFollowingList[0].imageList!![1].image!!)
                setImageToView(img3,arrayListFollowingList[0].imageList!![2].image!!)
                setImageToView(img4,arrayListFollowingList[0].imageList!![3].image!!)
                setImageToView(img5,arrayListFollowingList[0].imageList!![4].image!!)
                setVisibleDeleteButton(imgDelete1)
                setVisibleDeleteButton(imgDelete2)
                setVisibleDeleteButton(imgDelete3)
                setVisibleDeleteButton(imgDelete4)
                setVisibleDeleteButton(imgDelete5)
                setVisibleDeleteButtonGone(imgDelete6)
                setDefaultImage(img6)
            }
            6->{
                setImageToView(img1,arrayListFollowingList[0].imageList!![0].image!!)
                setImageToView(img2,arrayListFollowingList[0].imageList!![1].image!!)
                setImageToView(img3,arrayListFollowingList[0].imageList!![2].image!!)
                setImageToView(img4,arrayListFollowingList[0].imageList!![3].image!!)
                setImageToView(img5,arrayListFollowingList[0].imageList!![4].image!!)
                setImageToView(img6,arrayListFollowingList[0].imageList!![5].image!!)
                setVisibleDeleteButton(imgDelete1)
                setVisibleDeleteButton(imgDelete2)
                setVisibleDeleteButton(imgDelete3)
                setVisibleDeleteButton(imgDelete4)
                setVisibleDeleteButton(imgDelete5)
                setVisibleDeleteButton(imgDelete6)
            }
            else ->{

            }
        }

    }

    /**
     * The parameter is nullable, so a null view is skipped and not dereferenced.
     */
    private fun setVisibleDeleteButtonGone(imgDelete6: ImageView?) {
        imgDelete6?.visibility = View.GONE
    }

    /**
     * The default drawable goes through Picasso rather than being set directly, so Picasso
     * replaces any load still pending for the same view, and a late network image cannot overwrite
     * the reset slot.
     */
    private fun setDefaultImage(img1: ImageView) {
        Picasso.get()
                .load(R.drawable.ic_default_female)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_default_female)
                .error(R.drawable.ic_default_female)
                .into(img1)
    }

    /**
     * imageId is a slot index, not a server id. The server id is looked up in getParams from the
     * first fetched profile at send time, so a fetched profile whose image list reaches that index
     * must exist when Volley builds the request.
     */
    fun wsDeletePhoto(imageId: Int) {
        val stringRequest: StringRequest = object : StringRequest(Method.POST, Const.URL_REMOVE_PICTURE, Response.Listener<String> { response ->

            try {
                if (response != null) {
                    Log.e("res> ", response.toString())
                    val obj = JSONObject(response)
                    var status: String = ""
                    if (obj.has(Const.KEY_STATUS)) {
                        status = obj.getString(Const.KEY_STATUS)
                    }
                    var message: String = ""
                    if (obj.has(Const.KEY_MESSAGE)) {
                        message = obj.getString(Const.KEY_MESSAGE)
                    }


                    // A success status refetches the album so the remaining photos move up into
                    // the slots. Failure statuses and network errors change nothing on screen.
                    if (status == Const.KEY_SUCCESS) {
                        wsShowAllPhotos()
                    } else if (status == Const.KEY_FAILURE) {
                    }
                }
            } catch(e: JSONException) {
                e.printStackTrace()
            }


        }, Response.ErrorListener { error ->
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                // This reads the list at send time, so it resolves the slot against whatever
                // profile was last fetched.
                params["image_id"] = arrayListFollowingList[0].imageList!![imageId].imageID!!
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@ShowAllPhotosActivity).getString(MyPreferenceStore.PREF_ID)

                Log.e(" params", (params - "app_key").toString())
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    private fun setVisibleDeleteButton(imgDelete1: ImageView?) {
        imgDelete1?.visibility = View.VISIBLE
    }

    /**
     * Both NO_CACHE policies skip the memory and HTTP caches, so a picture replaced under the same
     * address shows its current content. The placeholder and the error image are both the default
     * drawable.
     */
    private fun setImageToView(img1: ImageView, image1: String) {
        Picasso.get()
                .load(image1)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_default_female)
                .error(R.drawable.ic_default_female)
                .into(img1)

    }

    /**
     * 1 shows the progress views, and any other value hides them.
     */
    fun progress(value: Int) {
        if (value == 1) {
            progressBar.visibility = View.VISIBLE
            layoutProgress.visibility = View.VISIBLE

        } else {
            progressBar.visibility = View.GONE
            layoutProgress.visibility = View.GONE

        }

    }

    /**
     * layoutProgress also serves as the error overlay. "server" shows the message and an icon with
     * no retry button set here. "internal" also shows a retry button that refetches the album. Any
     * other flag hides the overlay.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag == "server") {
            tvMsg.text = msg
            layoutProgress.visibility = View.VISIBLE
            imgError.setBackgroundResource(R.drawable.ic_no_device_added)

        } else if (flag == "internal") {
            tvMsg.text = msg
            imgError.setBackgroundResource(R.drawable.ic_server_error)
            layoutProgress.visibility = View.VISIBLE
            tvActionButtonError.visibility = View.VISIBLE
            tvActionButtonError.text = actionbutttonTxt
            tvActionButtonError.setOnClickListener {
                wsShowAllPhotos()
            }
        } else {
            layoutProgress.visibility = View.GONE

        }

    }
    /**
     * Without an output URI, the camera returns only a small thumbnail bitmap in the result
     * extras, which is what onActivityResult reads.
     */
    private fun takeImageFromCamera() {
            if (MarshMallowPermissionUtils.checkPermissionForCamera(this)) {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(cameraIntent, MarshMallowPermissionUtils.CAMERA_REQUEST_CODE)
            } else {
                MarshMallowPermissionUtils.requestPermissionForCamera(this)
            }
    }
    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker does nothing. Both branches
     * encode the bitmap with Utils.getStringImage and upload it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MarshMallowPermissionUtils.CAMERA_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }
                val extras = data.extras
                // The camera's thumbnail comes back under the "data" extra, and the non-null
                // assertion means a result with no extras throws here.
                selectedThumbBitmap = extras!!.get("data") as Bitmap

                if (selectedThumbBitmap != null) {
                    mProfileImage = Utils.getStringImage(selectedThumbBitmap!!)
                }else{
                    mProfileImage = ""
                }
              wsUploadPicture(mProfileImage)

            } else if (requestCode == MarshMallowPermissionUtils.GALLERY_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }

                try {
                    // The first pass decodes only the image bounds and allocates no pixels. The
                    // stream is closed and reopened for the real decode because decoding consumes
                    // it.
                    val inputStream = contentResolver.openInputStream(data.data)
                    var options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(inputStream, null, options)
                    inputStream?.close()
                    // A width or height of -1 means BitmapFactory could not read the data as an
                    // image.
                    if (options.outWidth == -1 || options.outHeight == -1) {
                        Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                        return
                    }
                    val pixels = Utils.dpToPx(this, 100)

                    // Downscale large images to roughly 100dp on the longer side
                    if (options.outWidth > pixels || options.outHeight > pixels) {
                        // The sample size is the longer side divided by the target in whole
                        // numbers. Example: with a target of 300 px, a 4000×3000 image gives 4000
                        // / 300 = 13. BitmapFactory then uses a power of two at or below that, 8,
                        // which yields about 500×375.
                        options.inSampleSize = (if (options.outHeight > options.outWidth)
                            options.outHeight ;
                        else
                            options.outWidth ) / pixels ;
                    }

                    // This must be reset to false, or the second decode would again return bounds
                    // only and no bitmap.
                    options.inJustDecodeBounds = false;

                    // use closes the second stream even if decoding throws.
                    selectedThumbBitmap = contentResolver.openInputStream(data.data).use { BitmapFactory.decodeStream(it, null, options) }
                    if (selectedThumbBitmap != null) {
                        mProfileImage = Utils.getStringImage(selectedThumbBitmap!!)
                    }else{
                        mProfileImage = ""
                    }
                    wsUploadPicture(mProfileImage)
                } catch (e: FileNotFoundException) {
                    Toast.makeText(this, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }


            }
        }
    }
}
