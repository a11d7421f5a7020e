/*
 * Shows another user's profile, loaded from a server each time the screen resumes. The profile
 * response is parsed into fields and two lists, and those fill the image slider, the horizontal
 * gift strip, the text views and the status icon. Click listeners set in setToView open a
 * full-screen image dialog or a chat screen. The follow button posts a separate request and flips
 * its own label on success. The image list and slider page counter live in the companion object,
 * so every instance shares them, and userId is first read from the intent in onCreate and then
 * replaced by the id in the response.
 */
package com.prilaza.ui.activity.host

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.rentemex.bigbasket.BaseActivity
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.adapter.GiftListAdapter
import com.prilaza.adapter.SliderAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.custom.ChatImagePagerAdapter
import com.prilaza.custom.ExtendedViewPager
import com.prilaza.model.ProfileGiftListData
import com.prilaza.ui.activity.common_ui.MessageChatActivity
import com.prilaza.util.MyPreferenceStore

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_user_profile2.*

import me.relex.circleindicator.CircleIndicator

import org.json.JSONException
import org.json.JSONObject

class UserProfileActivity : BaseActivity() {
    val TAG = UserProfileActivity::class.java.name
    /**
     * Target user's id: taken from the "user_id" extra, then overwritten by Const.KEY_ID from each
     * successful profile response; the follow request and the chat intent both read it.
     */
    var userId = ""
    var roomId = ""
    var isFollow = ""
    /**
     * Refilled from "gift_list" on every profile request after being cleared, then handed to
     * filter, which gives it to GiftListAdapter.
     */
    var arrayListProfileGifts = ArrayList<ProfileGiftListData>()

    /**
     * Set from the display metrics each time the image dialog opens; only the width is passed on,
     * to ChatImagePagerAdapter.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Copied from the response's online status in setToView.
     */
    var userOnlineStatus = ""
    override fun isConnected(networkStatus: Boolean) {}
    override fun onInitializations() {}
    override fun onRefresh() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile2)
        // A missing extra becomes "", and that empty id is still posted as the target in
        // wsUserProfile.
        userId = intent.getStringExtra("user_id") ?: ""
    }

    override fun onResume() {
        super.onResume()

        // The request runs on every resume, so coming back from the chat screen reloads the
        // profile; wsUserProfile clears both lists first, so repeated loads do not pile up
        // duplicate entries.
        wsUserProfile(userId)

    }

    override fun onHandlerListener() {
        imgBack.setOnClickListener {
            finish()
            // Closes with the right-slide animation pair.
            overridePendingTransition(R.anim.right_in, R.anim.right_out)
        }

        btnFollow.setOnClickListener {
            // Uses the current userId, which after a successful load is the id the server
            // returned.
            wsFollow(userId)
        }
    }

    private fun viewPager(arrayListProducts: ArrayList<String>) {
        val handler = Handler()
        //init Views
        val indicator = findViewById<CircleIndicator>(R.id.indicator)
        val adapter = SliderAdapter(
            this,
            arrayListProducts
        )
        // The adapter is attached before indicator.setViewPager, because the indicator takes its
        // dot count from the pager's adapter.
        pager.adapter = adapter
        indicator.setViewPager(pager)
        val runnable = Runnable {
            if (currentPage == arrayListProducts.size) {
                currentPage = 0
            }
            pager.setCurrentItem(currentPage++, true)
        }


    }

    override fun onDestroy() {
        super.onDestroy()
    }


    //webservice here call host profile
    private fun wsUserProfile(userID: String?) {
        // This list is in the companion object, so clearing it also empties the list any other
        // instance of this screen is showing.
        arrayListViewPager.clear()
        arrayListProfileGifts.clear()
        // Shows the spinner and overlay; both the success listener and the error listener call
        // progress(2) to hide them again.
        progress(1)
        val wsVideoCategory: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                Const.URL_USER_PROFILE,
                Response.Listener { response ->
                    try {
                        // The spinner is hidden before parsing, so it is gone even when the JSON
                        // turns out to be malformed.
                        progress(2)
                        if (response != null) {
                            Log.e(TAG, response.toString())
                            val jsonObject = JSONObject(response)
                            // A missing status or message key becomes "", and an empty status
                            // falls through to the last branch, which shows the internal retry
                            // layout.
                            val status =
                                if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(
                                    Const.KEY_STATUS
                                ) else ""
                            val message =
                                if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(
                                    Const.KEY_MESSAGE
                                ) else ""
                            if (status == Const.KEY_SUCCESS) {
                                // Any flag other than "server" or "internal" hides the overlay,
                                // uncovering the profile.
                                errorLayout("no", message, "")
                                // The server's id replaces the one from the intent.
                                userId = jsonObject.optString(Const.KEY_ID)
                                val country = jsonObject.optString(
                                    Const.KEY_COUNTRY
                                )
                                val name = jsonObject.optString(Const.KEY_NAME)
                                val onlineStatus =
                                    jsonObject.optString(Const.KEY_ONLINE_STATUS)
                                val totalCoin =
                                    jsonObject.optString(Const.KEY_TOTAL_COINS)
                                val coinRate = jsonObject.optString(Const.KEY_COIN_RATE)
                                val age = jsonObject.optString(Const.KEY_AGE)
                                roomId = jsonObject.optString(Const.KEY_ROOM_ID)
                                isFollow = jsonObject.optString(Const.KEY_IS_FOLLOW)
                                val imageProfile = jsonObject.optString(Const.KEY_IMAGE)
                                val aboutMe = jsonObject.optString(Const.KEY_ABOUT_ME)
                                // getJSONArray throws JSONException when "image_list" or
                                // "gift_list" is absent. The catch below then ends parsing and
                                // shows the retry layout instead of the profile.
                                val jsonImageArray = jsonObject.getJSONArray("image_list")
                                // Only each element's "image" string is kept, in array order; for
                                // three elements the slider gets three URLs at positions 0 to 2.
                                for (i in 0 until jsonImageArray.length()) {
                                    val images = jsonImageArray.optJSONObject(i)
                                    arrayListViewPager.add(images.optString("image"))
                                }
                                val jsonGiftArray = jsonObject.getJSONArray("gift_list")
                                for (j in 0 until jsonGiftArray.length()) {
                                    // Each gift element maps "image" and "count" onto a
                                    // ProfileGiftListData; count stays a string.
                                    val data = ProfileGiftListData()
                                    val gifts = jsonGiftArray.optJSONObject(j)
                                    data.image = gifts.optString("image")
                                    data.noOfGift = gifts.optString("count")
                                    arrayListProfileGifts.add(data)
                                }
                                // The slider is filled before setToView, and the album click set
                                // up there later opens this same companion list.
                                viewPager(arrayListViewPager)
                                setToView(
                                    name,
                                    country,
                                    onlineStatus,
                                    totalCoin,
                                    coinRate,
                                    age,
                                    isFollow,
                                    imageProfile,
                                    arrayListProfileGifts,
                                    aboutMe
                                )


                            } else if (status == Const.KEY_FAILURE) {
                                // The server's own message is shown in the overlay with the server
                                // error image.
                                errorLayout("server", message, "")
                            } else {
                                errorLayout("internal", "Try Again", "Retry")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        errorLayout("internal", "Try Again", "Retry")
                    }
                },
                Response.ErrorListener { error ->
                    progress(2)
                    if (error is ServerError) {
                        showToast("Could't connect to server, Please try after some time")
                    } else if (error is TimeoutError) {
                        showToast("Connection Timed Out, Please try after some time")
                    } else if (error is NetworkError) {
                        showToast("Bad Network Connection, Please try after some time")
                    }
                }) {
                // Form body: app_key, the logged-in user's id from preferences under KEY_ID, and
                // the profile's owner under KEY_USER_ID; a null userID is sent as "".
                override fun getParams(): Map<String, String> {
                    val params = java.util.HashMap<String, String>()
                    params["app_key"] = Const.AUTHENTICATION_TOKEN
                    params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@UserProfileActivity).getString(MyPreferenceStore.PREF_ID)
                    params[Const.KEY_USER_ID] = userID ?: ""
                    return params
                }
            }
        // Queued on the app-wide Volley queue; because of ?., nothing is sent when getInstance()
        // returns null.
        AppController.getInstance()?.addToRequestQueue(wsVideoCategory)
    }

    private fun setToView(
        name: String,
        country: String?,
        onlineStatus: String?,
        diamond: String?,
        coinRate: String?,
        age: String?,
        isFollow: String?,
        imageProfile: String?,
        arrayListProfileGifts: ArrayList<ProfileGiftListData>,
        aboutme: String
    ) {
        // Stays "" when the status is none of Online, Busy or Offline, and the chat screen
        // receives that empty value.
        var onlineStatusForChat = ""

        tvCountry.text = country;
        // Name and age are joined with a comma and a trailing space, e.g. "Sam" and "24" give
        // "Sam, 24 ".
        tvName.text = name + ", " + age + " ";
        tvCoinRate.text = coinRate
        // optString yields "" for a missing about_me key, so a missing value and an empty one both
        // show "Not available".
        if (aboutme != "") {
            tvAboutme.text = aboutme
        } else {
            tvAboutme.text = "Not available"
        }
        // Matching ignores case; an unknown status leaves the icon background as it was.
        if (onlineStatus.equals("Online", ignoreCase = true)) {
            imgOnlineStatus?.setBackgroundResource(R.drawable.ic_online_green)
            onlineStatusForChat = "Online"
        } else if (onlineStatus.equals("Busy", ignoreCase = true)) {
            imgOnlineStatus?.setBackgroundResource(R.drawable.ic_status_busy)
            onlineStatusForChat = "Busy"
        } else if (onlineStatus.equals("Offline", ignoreCase = true)) {
            imgOnlineStatus?.setBackgroundResource(R.drawable.ic_status_offline)
            onlineStatusForChat = "Offline"
        }
        // Values other than "true" or "false" leave the button text untouched.
        if (isFollow.equals("true", ignoreCase = true)) {
            btnFollow.text = "Following"
        } else if (isFollow.equals("false", ignoreCase = true)) {
            btnFollow.text = "Follow"
        }
        // The value comes from optString, which returns "" instead of null for a missing key, so
        // !! does not throw on that path.
        userOnlineStatus = onlineStatus!!
        // With an empty URL the picture gets neither a click listener nor a Picasso load.
        if (imageProfile != "") {

            imageProfilePicture.setOnClickListener {
                // A one-item list, so the dialog shows just the profile picture.
                val bannerImages = ArrayList<String>()
                bannerImages.clear()
                bannerImages.add(imageProfile!!)
                openProductViewPager(bannerImages, 0)
            }

            // The default user image shows while loading and stays if the load fails.
            Picasso.get().load(imageProfile).placeholder(R.drawable.bg_default_user)
                .error(R.drawable.bg_default_user)
                .into(imageProfilePicture);
        }
        // Shows the gift strip or the "no gifts" text, depending on whether the list is empty.
        filter(arrayListProfileGifts)

        viewAlbum.setOnClickListener {
            // Reads the companion list at click time, so it shows whatever the latest profile load
            // put there.
            openProductViewPager(arrayListViewPager, 0)
        }

        tvStartMessage.setOnClickListener {
            val intent = Intent(
                this,
                MessageChatActivity::class.java
            )
            // The chat screen gets the picture, name, id and the normalised status label worked
            // out above.
            intent.putExtra("image", imageProfile)
            intent.putExtra("name", name)
            intent.putExtra("userID", userId)
            intent.putExtra("onlineStatusForChat", onlineStatusForChat)
            startActivity(intent)
        }
    }

    /**
     * Posts a follow toggle for userID without showing the spinner; the response carries no new
     * follow state, so the button label is flipped locally.
     */
    private fun wsFollow(userID: String?) {

        val wsFollow: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                Const.URL_FOLLOW,
                Response.Listener { response ->
                    if (response != null) {
                        try {
                            Log.e(TAG, response.toString())

                            val jsonObject = JSONObject(response)

                            val status =
                                if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(
                                    Const.KEY_STATUS
                                ) else ""
                            val message =
                                if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(
                                    Const.KEY_MESSAGE
                                ) else ""
                            if (status == Const.KEY_SUCCESS) {
                                // Exact, case-sensitive match against the two labels setToView
                                // writes; any other text is left as it is.
                                if (btnFollow.text.toString().equals("Follow")) {
                                    btnFollow.text = "Following"
                                } else if (btnFollow.text.toString().equals("Following")) {
                                    btnFollow.text = "Follow"
                                }
                            } else if (status == Const.KEY_FAILURE) {
                                // A failure status shows the server message; any other status is
                                // ignored.
                                showToast(message)
                            }
                        } catch (e: JSONException) {
                            // A malformed response is only logged, and the label keeps its current
                            // value.
                            e.printStackTrace()
                        }
                    }
                },
                Response.ErrorListener { error ->
                    if (error is ServerError) {
                        showToast("Could't connect to server, Please try after some time")
                    } else if (error is TimeoutError) {
                        showToast("Connection Timed Out, Please try after some time")
                    } else if (error is NetworkError) {
                        showToast("Bad Network Connection, Please try after some time")
                    }
                }) {
                // Same body as the profile request: app key, the logged-in user's id, and the
                // target under KEY_USER_ID.
                override fun getParams(): Map<String, String> {
                    val params = java.util.HashMap<String, String>()
                    params["app_key"] = Const.AUTHENTICATION_TOKEN
                    params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@UserProfileActivity).getString(MyPreferenceStore.PREF_ID)
                    params[Const.KEY_USER_ID] = userID ?: ""
                    return params
                }
            }
        AppController.getInstance()?.addToRequestQueue(wsFollow)
    }

    //show Progressbar or hide ProgressBar
    fun progress(value: Int) {
        // Only 1 shows the spinner and overlay; any other value hides both.
        if (value == 1) {
            progressBar.visibility = View.VISIBLE
            layoutProgress.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
            layoutProgress.visibility = View.GONE
        }
    }

    //error Layout
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        // layoutProgress serves as both the loading overlay and the error panel; "server" shows
        // the message and image but leaves the action button's visibility as it was.
        if (flag == "server") {
            tvMsg.text = msg
            layoutProgress.visibility = View.VISIBLE
            imgError.setBackgroundResource(R.drawable.ic_no_device_added)
        } else if (flag == "internal") {
            // "internal" also shows the action button, labelled with actionbutttonTxt.
            tvMsg.text = msg
            imgError.setBackgroundResource(R.drawable.ic_server_error)
            layoutProgress.visibility = View.VISIBLE
            tvActionButtonError.visibility = View.VISIBLE
            tvActionButtonError.text = actionbutttonTxt
            tvActionButtonError.setOnClickListener { }
        } else {
            layoutProgress.visibility = View.GONE
        }
    }

    fun filter(arrayListProfileGifts: ArrayList<ProfileGiftListData>) {
        // An empty gift list shows the "no gifts" text and hides the RecyclerView.
        if (arrayListProfileGifts.size == 0) {
            tvNoGifts.visibility = View.VISIBLE
            rvFilter.visibility = View.GONE
        } else {
            tvNoGifts.visibility = View.GONE
            rvFilter.visibility = View.VISIBLE
            rvFilter.setHasFixedSize(true)
            // Each call builds a fresh horizontal layout manager and adapter, so a reload replaces
            // the previous strip.
            val layoutManager = LinearLayoutManager(
                this@UserProfileActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            rvFilter.setLayoutManager(layoutManager)
            val categoryAdapter =
                GiftListAdapter(this@UserProfileActivity, arrayListProfileGifts)
            rvFilter.setAdapter(categoryAdapter)
        }
    }

    private fun openProductViewPager(
        bannerUrls: ArrayList<String>,
        selectedPosition: Int
    ) {
        // Screen size is measured each time the dialog opens, so it reflects the current
        // orientation.
        val wm = this@UserProfileActivity.getSystemService(
            WINDOW_SERVICE
        ) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        val alertDialog = AlertDialog.Builder(
            this@UserProfileActivity
        )
        val inflater =
            LayoutInflater.from(this@UserProfileActivity)
        val view: View =
            inflater.inflate(R.layout.chat_image_view_pager, null)
        val popupProductImageVP =
            view.findViewById<ExtendedViewPager>(R.id.popupProductImageVP)
        val toolbarTitleTime: TextView =
            view.findViewById<TextView>(R.id.toolbar_title_time)
        val backIcon: ImageView = view.findViewById<ImageView>(R.id.backIcon)
        val toolbarTitle: TextView = view.findViewById<TextView>(R.id.toolbar_title)
        // The adapter gets the pager and both toolbar titles, as well as the URL list and screen
        // width.
        popupProductImageVP.adapter = ChatImagePagerAdapter(
            this@UserProfileActivity,
            bannerUrls,
            screenWidth,
            toolbarTitle,
            toolbarTitleTime,
            popupProductImageVP
        )
        popupProductImageVP.currentItem = 0
        popupProductImageVP.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {}
        })
        alertDialog.setView(view)
        // The back icon's listener is attached to the dialog returned by show(), so it can dismiss
        // it.
        val dialog = alertDialog.show()
        backIcon.setOnClickListener { dialog.dismiss() }

        // The window is sized after show() so the dialog fills the screen, with a transparent
        // background behind the pager layout.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Static state shared by every instance, and kept after an activity is destroyed: the slider
     * page counter and the profile's image URLs.
     */
    companion object {
        //for slider class
        var currentPage = 0
        var arrayListViewPager = ArrayList<String>()
    }
}
