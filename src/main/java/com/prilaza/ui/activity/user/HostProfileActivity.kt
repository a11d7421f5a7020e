/*
 * Shows a host's profile screen: on creation it reads a "user_id" extra, posts a profile request
 * and, when the JSON reply reports success, fills in the name, country, rates, status icons, photo
 * album pager and a horizontal gift list. The reply handler stores roomId, userOnlineStatus,
 * hostImage and isFollow in fields, and the video-call, chat and album click handlers read them
 * later, so those actions carry real values only after a successful reply has been applied. Photo
 * URLs go into a companion-object list that every instance shares, and wsUserProfile clears it
 * before each request. The follow button posts a second request and picks its icon from the reply
 * message. Full-screen image viewing opens in a dialog built from a separate layout.
 */
package com.prilaza.ui.activity.user

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.volley.NetworkError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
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
import com.prilaza.util.MarshMallowPermissionUtils
import com.prilaza.util.MyPreferenceStore

import de.hdodenhof.circleimageview.CircleImageView

import me.relex.circleindicator.CircleIndicator

import org.json.JSONException
import org.json.JSONObject

class HostProfileActivity : BaseActivity() {
    /**
     * Filled from the profile reply; the video-call button does nothing while it is empty, which
     * is the case before the reply arrives or when the reply has no room id, because optString
     * then gives an empty string.
     */
    var roomId = ""
    /**
     * Both sizes are set only when the image dialog opens, from the display metrics, and only the
     * width is passed on to the dialog's pager adapter.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    val TAG: String = javaClass.name
    /**
     * Starts as the intent extra and is overwritten by the id in a successful profile reply; the
     * follow, call and chat actions send whichever value is current.
     */
    var userId = ""
    /**
     * Copied from the reply in setToView; before that it is empty, so tapping video call gives the
     * toast "Host is " with nothing after it.
     */
    var userOnlineStatus = ""
    var isFollow = ""
    /**
     * Cleared when a request starts and rebuilt from "gift_list"; this same list instance is
     * handed to the gift adapter.
     */
    var arrayListProfileGifts = ArrayList<ProfileGiftListData>()
    /**
     * Profile image URL from the reply, forwarded as the "image" extra to the call screen.
     */
    var hostImage=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the request starts, because progress() and the reply
        // handler look up views in it.
        setContentView(R.layout.layout_host_profile)
        userId = intent.getStringExtra("user_id")
        wsUserProfile(this.userId)
    }

    /**
     * A value of 1 shows the spinner and its overlay; any other value hides both, and callers pass
     * 2.
     */
    fun progress(val1: Int) {
        if (val1 == 1) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        }
    }

    /**
     * layoutProgress serves as both the spinner overlay and the error panel; "server" shows the
     * server message with an image, "internal" also shows the action button with the given text,
     * and any other flag, such as the "no" sent on success, hides the panel.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag == "server") {
            findViewById<TextView>(R.id.tvMsg).text = msg
            findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_no_device_added)
        } else if (flag == "internal") {
            findViewById<TextView>(R.id.tvMsg).text = msg
            findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_server_error)
            findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvActionButtonError).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvActionButtonError).text = actionbutttonTxt
            findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener { }
        } else {
            findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onInitializations() {

    }

    override fun isConnected(isConnected: Boolean) {

    }

    override fun onHandlerListener() {

        // Three checks are needed before a call starts: camera permission, a status equal to
        // "Online" in any letter case, and a non-empty room id. Without permission it only asks
        // for it, so the user has to tap again.
        findViewById<TextView>(R.id.btnVideoCall).setOnClickListener {
            if (MarshMallowPermissionUtils.checkPermissionForCamera(this)) {
                if (userOnlineStatus.equals("Online", ignoreCase = true)) {
                    if (roomId.isNotEmpty()) {
                        val intent = Intent(this@HostProfileActivity, CallDialActivity::class.java)
                        intent.putExtra("ROOM", roomId)
                        intent.putExtra("user_id", userId)
                        // Name and country are read back from the TextViews that setToView filled,
                        // so "country" carries the combined text, for example "24, India" rather
                        // than the country alone.
                        intent.putExtra("name", findViewById<TextView>(R.id.tvName).text.toString().trim())
                        intent.putExtra("country", findViewById<TextView>(R.id.tvCountry).text.toString().trim())
                        intent.putExtra("image", hostImage)
                        startActivity(intent)
                        // This screen is closed once the call screen is launched.
                        finish()
                    }
                } else {
                    showToast("Host is $userOnlineStatus")
                }
            } else {
                MarshMallowPermissionUtils.requestPermissionForCamera(this)
            }
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
        findViewById<ImageView>(R.id.btnFollow).setOnClickListener { wsFollow(userId) }
    }

    /**
     * Binds the album URLs to the banner pager through SliderAdapter and attaches the dot
     * indicator to that pager.
     */
    private fun viewPager(arrayListProducts: ArrayList<String>) {
        val indicator = findViewById<CircleIndicator>(R.id.indicator)
        val bannerViewPager = findViewById<ViewPager>(R.id.HotSellerViewPager)
        val adapter = SliderAdapter(this, arrayListProducts)
        bannerViewPager.adapter = adapter
        indicator.setViewPager(bannerViewPager)
        Handler()
        // auto-scroll step for the banner pager; it is never scheduled
        val update = Runnable {
            // Wraps the index: with 3 images the pager shows 0, 1 and 2, then currentPage reaches
            // 3 and is reset to 0, and the post-increment moves it on for the next step.
            if (currentPage == arrayListProducts.size) {
                currentPage = 0
            }
            bannerViewPager.setCurrentItem(currentPage++, true)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // REQUEST USER PROFILE
    private fun wsUserProfile(userID: String?) {
        // Both lists are emptied before the spinner shows, so a repeated request rebuilds them
        // rather than appending duplicates.
        arrayListViewPager.clear()
        arrayListProfileGifts.clear()
        progress(1)
        // Volley runs these listeners on the main thread, so the views can be updated directly
        // inside them.
        val jsonReq = object : StringRequest(Request.Method.POST, Const.URL_USER_PROFILE, Response.Listener { s ->
            try {
                // The spinner is hidden before parsing starts, so it stays hidden on every
                // outcome, including a JSON error.
                progress(2)
                if (s != null) {
                    Log.e(TAG, s.toString())
                    val jsonObject = JSONObject(s)
                    // A missing status or message becomes an empty string; an empty status matches
                    // neither success nor failure and ends in the internal retry panel.
                    val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                    val message = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                    if (status == Const.KEY_SUCCESS) {
                        //success
                        errorLayout("no", message, "")
                        userId = jsonObject.optString(Const.KEY_ID)
                        val country = jsonObject.optString(Const.KEY_COUNTRY)
                        val userName = jsonObject.optString(Const.KEY_NAME)
                        val onlineStatus = jsonObject.optString(Const.KEY_ONLINE_STATUS)
                        val totalCoins = jsonObject.optString(Const.KEY_TOTAL_COINS)
                        val coinRate = jsonObject.optString(Const.KEY_COIN_RATE)
                        val age = jsonObject.optString(Const.KEY_AGE)
                        roomId = jsonObject.optString(Const.KEY_ROOM_ID)
                        isFollow = jsonObject.optString(Const.KEY_IS_FOLLOW)
                        val userImage = jsonObject.optString(Const.KEY_IMAGE)
                        val aboutMe = jsonObject.optString(Const.KEY_ABOUT_ME)

                        // getJSONArray throws if "image_list" or "gift_list" is absent. The catch
                        // below then shows the retry layout instead of the profile.
                        val jsonArray = jsonObject.getJSONArray("image_list")
                        for (i in 0 until jsonArray.length()) {
                            val imageLists = jsonArray.optJSONObject(i)
                            arrayListViewPager.add(imageLists.optString("image"))
                        }
                        val giftJsonArray = jsonObject.getJSONArray("gift_list")
                        for (i in 0 until giftJsonArray.length()) {
                            val profileGiftListData = ProfileGiftListData()
                            val profileGiftJsonObject = giftJsonArray.optJSONObject(i)
                            val giftImage = profileGiftJsonObject.optString("image")
                            val noOfGift = profileGiftJsonObject.optString("count")
                            profileGiftListData.image = giftImage
                            profileGiftListData.noOfGift = noOfGift
                            arrayListProfileGifts.add(profileGiftListData)
                        }
                        // The album pager and the gift list are bound only after both arrays have
                        // been fully parsed.
                        viewPager(arrayListViewPager)
                        setToView(userName, country, onlineStatus, totalCoins, coinRate, age, isFollow, userImage, aboutMe, arrayListProfileGifts)
                    } else if (status == Const.KEY_FAILURE) {
                        // On failure the server's own message is shown in the error panel.
                        errorLayout("server", message, "")
                    } else {
                        errorLayout("internal", "Try Again", "Retry")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                errorLayout("internal", "Try Again", "Retry")
            }
        }, Response.ErrorListener { error: VolleyError? ->
            progress(2)
            if (error is ServerError) {
                showToast("Could't connect to server, Please try after some time")
            } else if (error is TimeoutError) {
                showToast("Connection Timed Out, Please try after some time")
            } else if (error is NetworkError) {
                showToast("Bad Network Connection, Please try after some time")
            }
        }) {
            // Sent as form fields: the app key, the logged-in user's id from preferences under
            // KEY_ID, and the viewed profile's id as "user_id", or an empty string if it is null.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@HostProfileActivity).getString(MyPreferenceStore.PREF_ID)
                params["user_id"] = userID ?: ""
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(jsonReq)
    }

    private fun setToView(name: String, country: String?, onlineStatus: String?, diamond: String?, coinRate: String?, age: String?,
                          isFollow: String, image: String, aboutMe: String, arrayListProfileGifts: ArrayList<ProfileGiftListData>) {
        // Stays empty when the status is not Online, Busy or Offline, and in that case the chat
        // screen receives an empty status.
        var onlineStatusForChat = ""
         hostImage = image
        // Combines age and country, for example "24, India"; an empty age gives ", India".
        findViewById<TextView>(R.id.tvCountry).text = "$age, $country"
        findViewById<TextView>(R.id.tvName).text = name
        findViewById<TextView>(R.id.tvTotalDiamond).text = diamond
        if (aboutMe != "") {
            findViewById<TextView>(R.id.tvAboutMe).text = aboutMe
        } else {
            findViewById<TextView>(R.id.tvAboutMe).text = "Not available"
        }
        // Shown as a per-minute rate, for example "30/min".
        findViewById<TextView>(R.id.tvCoinRate).text = "$coinRate/min"
        // Matches status ignoring case; any other value leaves the status icon as the layout
        // defines it.
        if (onlineStatus.equals("Online", ignoreCase = true)) {
            findViewById<ImageView>(R.id.imgOnlineStatus)?.setBackgroundResource(R.drawable.ic_online_green)
            onlineStatusForChat = "Online"
        } else if (onlineStatus.equals("Busy", ignoreCase = true)) {
            findViewById<ImageView>(R.id.imgOnlineStatus)?.setBackgroundResource(R.drawable.ic_status_busy)
            onlineStatusForChat = "Busy"
        } else if (onlineStatus.equals("Offline", ignoreCase = true)) {
            findViewById<ImageView>(R.id.imgOnlineStatus)?.setBackgroundResource(R.drawable.ic_status_offline)
            onlineStatusForChat = "Offline"
        }
        // Only "true" or "false" change the follow icon; any other value leaves the layout's
        // default.
        if (isFollow.equals("true", ignoreCase = true)) {
            findViewById<ImageView>(R.id.btnFollow).setBackgroundResource(R.drawable.ic_followed)
        } else if (isFollow.equals("false", ignoreCase = true)) {
            findViewById<ImageView>(R.id.btnFollow).setBackgroundResource(R.drawable.ic_unfollowed)
        }
        userOnlineStatus = onlineStatus!!
        // With an empty image URL there is no tap-to-zoom and no Picasso load, so the layout's
        // default picture stays.
        if (image != "") {
            findViewById<CircleImageView>(R.id.imageProfilePicture).setOnClickListener {
                // The zoom dialog gets a one-item list holding just the profile image.
                val bannerUrl = java.util.ArrayList<String>()
                bannerUrl.clear()
                bannerUrl.add(image)
                openProductViewPager(bannerUrl, 0)
            }
            Picasso.get().load(image).error(R.drawable.ic_default_female).placeholder(R.drawable.ic_default_female).into(findViewById<CircleImageView>(R.id.imageProfilePicture))
        }
        // The album button opens the shared companion list that was filled from "image_list".
        findViewById<ImageView>(R.id.viewAlbum).setOnClickListener { openProductViewPager(arrayListViewPager, 0) }
        filter(arrayListProfileGifts)
        // The chat click handler captures this fixed copy of the status computed above.
        val onlineStatuschat = onlineStatusForChat
        findViewById<ImageView>(R.id.tvStartMessage).setOnClickListener {
            val intent = Intent(this@HostProfileActivity, MessageChatActivity::class.java)
            intent.putExtra("image", image)
            intent.putExtra("name", name)
            intent.putExtra("userID", userId)
            intent.putExtra("onlineStatusForChat", onlineStatuschat)
            startActivity(intent)
        }
    }

    // REQUEST FOLLOW
    private fun wsFollow(userID: String?) {
        // Same request form as the profile call; the server decides whether this is a follow or an
        // unfollow, and the icon follows its reply.
        val jsonReq = object : StringRequest(Request.Method.POST, Const.URL_FOLLOW, Response.Listener { s ->
            if (s != null) {
                try {
                    Log.e(TAG, s.toString())
                    val jsonObject = JSONObject(s)
                    val status = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                    val message = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                    if (status == Const.KEY_SUCCESS) {
                        // Only the exact message "Unfollow successfully" sets the unfollowed icon;
                        // any other success message sets the followed icon.
                        if (message == "Unfollow successfully") {
                            findViewById<ImageView>(R.id.btnFollow).setBackgroundResource(R.drawable.ic_unfollowed)
                        } else {
                            findViewById<ImageView>(R.id.btnFollow).setBackgroundResource(R.drawable.ic_followed)
                        }
                    } else if (status == Const.KEY_FAILURE) {
                        // Failure shows the server message; any other status changes nothing.
                        showToast(message)
                    }
                } catch (e: JSONException) {
                    // A malformed reply is only logged, and the follow icon keeps its previous
                    // state.
                    e.printStackTrace()
                }
            }
        }, Response.ErrorListener { error: VolleyError? ->
            if (error is ServerError) {
                showToast("Could't connect to server, Please try after some time")
            } else if (error is TimeoutError) {
                showToast("Connection Timed Out, Please try after some time")
            } else if (error is NetworkError) {
                showToast("Bad Network Connection, Please try after some time")
            }
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@HostProfileActivity).getString(MyPreferenceStore.PREF_ID)
                params["user_id"] = userID ?: ""
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(jsonReq)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same slide animation as the back icon, so both ways of leaving look alike.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * An empty list shows the "no gifts" text and hides the recycler; otherwise a new horizontal
     * adapter is built on every call.
     */
    fun filter(arrayListProfileGifts: ArrayList<ProfileGiftListData>) {
        if (arrayListProfileGifts.size == 0) {
            findViewById<TextView>(R.id.tvNoGifts).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvFilter).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvNoGifts).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvFilter).visibility = View.VISIBLE
            // Fixed size lets the RecyclerView skip re-measuring itself when the adapter content
            // changes.
            findViewById<RecyclerView>(R.id.rvFilter)!!.setHasFixedSize(true)
            val linearLayoutmanager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rvFilter)!!.layoutManager = linearLayoutmanager
            val productMainAdapter = GiftListAdapter(this, arrayListProfileGifts)
            findViewById<RecyclerView>(R.id.rvFilter)!!.adapter = productMainAdapter
        }
    }

    private fun openProductViewPager(bannerUrls: ArrayList<String>, position: Int) {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        // Display metrics are read on every open, so the width passed to the adapter matches the
        // current screen.
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        val builder = AlertDialog.Builder(this@HostProfileActivity)
        val viewlayout = LayoutInflater.from(this@HostProfileActivity).inflate(R.layout.chat_image_view_pager, null)
        val viewPager = viewlayout.findViewById<ExtendedViewPager>(R.id.popupProductImageVP)
        val toolbarTitle = viewlayout.findViewById<TextView>(R.id.toolbar_title_time)
        val backIcon = viewlayout.findViewById<ImageView>(R.id.backIcon)
        val toolbar_titleImage = viewlayout.findViewById<TextView>(R.id.toolbar_title)
        // The adapter receives both toolbar title views and the pager itself, along with the
        // screen width.
        viewPager.adapter = ChatImagePagerAdapter(this, bannerUrls, screenWidth, toolbar_titleImage, toolbarTitle, viewPager)
        // The pager always opens on the first image.
        viewPager.currentItem = 0
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        builder.setView(viewlayout)
        // show() both creates and displays the dialog; the window size and background below are
        // set afterwards, once the window exists, making it full screen with a transparent
        // background.
        val alertDialog = builder.show()
        // The back icon dismisses only this dialog and leaves the profile screen open.
        backIcon.setOnClickListener { alertDialog.dismiss() }
        alertDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onRefresh() {

    }

    companion object {
        /**
         * Shared by every instance of this activity, so a second profile screen clears and refills
         * the same list the album button reads.
         */
        var arrayListViewPager = java.util.ArrayList<String>()
        /**
         * Index of the next banner page for the auto-scroll step; it is shared across instances
         * too.
         */
        var currentPage = 0
    }
}
