/*
 * Builds the signed-in user's profile screen: on every resume it posts a profile request with
 * Volley, parses the JSON reply, fills the name, country and count texts, and runs an
 * auto-advancing photo slider from the reply's image list. Rows are shown or hidden by the stored
 * user type, and most of them open another activity when clicked. A new profile photo comes from a
 * camera thumbnail or a downsampled gallery image; it is shown at once, encoded, posted, and
 * reloaded with Picasso from the URL the server returns. Several fields carry state between calls:
 * arrayListViewPager is filled by the profile reply and read by the slider and the album viewer,
 * isVerified is set from the reply and read by the online switch listener, and mProfileImage is
 * set by uploadImage and sent by wsChangeProfilePicture. onCreateView must bind views and read the
 * user type before condition() runs, and handleListener calls requireView, so it works only once
 * the fragment view exists.
 */
package com.prilaza.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.rentemex.doctor.BaseFragment
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.adapter.SliderAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.custom.ChatImagePagerAdapter
import com.prilaza.custom.ExtendedViewPager
import com.prilaza.ui.activity.common_ui.AccountInfoActivity
import com.prilaza.ui.activity.common_ui.AccountSettingsActivity
import com.prilaza.ui.activity.common_ui.FollowersListActivity
import com.prilaza.ui.activity.common_ui.FollowingListActivity
import com.prilaza.ui.activity.common_ui.HostReportActivity
import com.prilaza.ui.activity.common_ui.ShowAllPhotosActivity
import com.prilaza.ui.activity.host.DocumentVerificationActivity
import com.prilaza.ui.activity.host.EarningPolicyActivity
import com.prilaza.ui.activity.user.BuyCoinsActivity
import com.prilaza.ui.activity.user.BuyVipPlanActivity
import com.prilaza.ui.activity.user.PaymentHistoryListActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.CameraUtils
import com.prilaza.util.MarshMallowPermissionUtils
import com.prilaza.util.MyPreferenceStore
import com.prilaza.util.Utils

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import me.relex.circleindicator.CircleIndicator

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The BaseFragment hooks initializations, getIds, onClick, isConnected and onRefresh are empty
 * here; views are bound in onCreateView and listeners are set in handleListener.
 */
class ProfileFragment : BaseFragment() {

    var tvOnlineStatus: TextView? = null
    private var switchOnOff: Switch? = null
    var imageProfilePicture: ImageView? = null
    /**
     * Holds the encoded picture set by uploadImage; the getParams of wsChangeProfilePicture reads
     * it when Volley builds the request, and it is empty when there is nothing to upload.
     */
    var mProfileImage = ""

    var rlSettings: RelativeLayout? = null
    var rlAccountInfo: RelativeLayout? = null
    var rlOnlineStatus: RelativeLayout? = null
    var rlOnlineStatusNotVerified: RelativeLayout? = null
    var rlOrderHistory: RelativeLayout? = null
    var rlIncomeReport: RelativeLayout? = null
    var rlShare: RelativeLayout? = null
    var rlVIP: RelativeLayout? = null
    var rlGetCoins: RelativeLayout? = null
    var rlHostPolicy: RelativeLayout? = null
    var tvDiamonds: TextView? = null
    private var pImage: ProgressBar? = null
    var indicator: CircleIndicator? = null
    var viewAlbum: ImageView? = null
    var tvChangeProfilePhoto: TextView? = null
    private var progressBar: ProgressBar? = null
    private var scrollView: ScrollView? = null
    /**
     * Holds the slider URLs; every wsUserProfile clears it and its reply refills it from
     * image_list, so the list is empty between the request and the reply.
     */
    var arrayListViewPager: ArrayList<String> = ArrayList()
    public var pager: ViewPager? = null
    var imgUserDefaultProfile: ImageView? = null

    /**
     * Holds the last captured or picked bitmap; it is put on imageProfilePicture before the upload
     * reply arrives.
     */
    var selectedThumbBitmap: Bitmap? = null
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private var imageStoragePath = ""
    /**
     * Mirrors the stored online-status preference; onResume refreshes it, and so does every switch
     * toggle made while the user is verified.
     */
    private var onlineStatus = ""
    /**
     * Set from each profile reply; the switch listener acts only on "true", "in_process" or
     * "false", and any other value, including empty, makes it do nothing.
     */
    private var isVerified = ""
    /**
     * Read from preferences in onCreateView; condition() compares it case-sensitively with "host".
     */
    private var userType = ""
    /**
     * Next slider page to show; the slider runnable resets it to 0 once it equals the list size,
     * then shows it and increments it.
     */
    var currentPage = 0
    /** The slider's timer, cancelled when the next load starts another or the view goes. */
    private var sliderTimer: Timer? = null

    override fun initializations() {

    }

    override fun getIds(view: View) {

    }

    /**
     * Rows that the safe casts in onCreateView left null are skipped, but viewAlbum is
     * dereferenced with !!, so the layout must contain albumView for this to run.
     */
    override fun handleListener() {
        if (rlSettings != null) {
            rlSettings!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, AccountInfoActivity::class.java)
                    startActivity(intent)
                    // Every navigation click here starts the target activity and then applies the
                    // same left_in/left_out transition pair.
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        // Looked up from the root view instead of a field, so the listener is set only when the
        // layout has imgPhotos.
        val imgPhotos: ImageView? = requireView().findViewById(R.id.imgPhotos)
        if (imgPhotos != null) {
            imgPhotos!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, ShowAllPhotosActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        if (rlAccountInfo != null) {
            rlAccountInfo!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent =
                            Intent(activity, AccountSettingsActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        if (rlIncomeReport != null) {
            rlIncomeReport!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, HostReportActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        if (rlGetCoins != null) {
            rlGetCoins!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, BuyCoinsActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        if (rlOrderHistory != null) {
            rlOrderHistory!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent =
                            Intent(activity, PaymentHistoryListActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        // tvFollowing and tvFollower get click listeners here, and setToView later rewrites their
        // text with the counts.
        val tvFollowing: TextView? = requireView().findViewById(R.id.tvFollowing)
        if (tvFollowing != null) {
            tvFollowing.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, FollowingListActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        val tvFollower: TextView? = requireView().findViewById(R.id.tvFollower)
        if (tvFollower != null) {
            tvFollower.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, FollowersListActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        if (rlShare != null) {
            rlShare!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The host activity is cast to AppCompatActivity, so this fragment must sit in
                    // one.
                    AppHelper.shareApp(activity as AppCompatActivity)
                }
            })
        }
        if (rlHostPolicy != null) {
            rlHostPolicy!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent =
                            Intent(activity, EarningPolicyActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        if (rlVIP != null) {
            rlVIP!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(activity, BuyVipPlanActivity::class.java)
                    startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.left_in, R.anim.left_out)
                }
            })
        }
        if (tvChangeProfilePhoto != null) {
            tvChangeProfilePhoto!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the camera or gallery chooser; the chosen image comes back through
                    // onActivityResult.
                    selectThumbLayout()
                }
            })
        }
        viewAlbum!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shows every slider URL from the last profile reply in the full-screen viewer.
                openProductViewPager(arrayListViewPager, 0)
            }
        })

    }

    override fun onClick(v: View?) {

    }

    override fun isConnected(networkStatus: Boolean) {

    }

    override fun onRefresh() {

    }

    /**
     * Binds every view into fields and applies the user-type visibility before returning; data
     * arrives later through onResume.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_profile2, container, false)

        // Safe casts leave a field null when the id is missing or of another type, and the null
        // checks elsewhere allow for that.
        indicator = view.findViewById<View>(R.id.indicator) as? CircleIndicator
        pager = view.findViewById<View>(R.id.pager) as? ViewPager
        tvDiamonds = view.findViewById<View>(R.id.tvDiamonds) as? TextView
        tvChangeProfilePhoto = view.findViewById<View>(R.id.tvChangeProfilePhoto) as? TextView
        tvOnlineStatus = view.findViewById<View>(R.id.tvOnlineStatus) as? TextView
        imgUserDefaultProfile = view.findViewById<View>(R.id.imgUserDefaultProfile) as? ImageView
        imageProfilePicture = view.findViewById<View>(R.id.imgProfilePicTwo) as? ImageView
        viewAlbum = view.findViewById<View>(R.id.albumView) as? ImageView
        rlSettings = view.findViewById<View>(R.id.rlSettings) as? RelativeLayout
        pImage = view.findViewById<View>(R.id.pImage) as? ProgressBar
        rlAccountInfo = view.findViewById<View>(R.id.rlAccountInfo) as? RelativeLayout
        rlOnlineStatus = view.findViewById<View>(R.id.rlOnlineStatus) as? RelativeLayout
        rlOnlineStatusNotVerified = view.findViewById<View>(R.id.rlOnlineStatusNotVerified) as? RelativeLayout

        rlOrderHistory = view.findViewById<View>(R.id.rlOrderHistory) as? RelativeLayout
        rlIncomeReport = view.findViewById<View>(R.id.rlIncomeReport) as? RelativeLayout
        rlShare = view.findViewById<View>(R.id.rlShare) as? RelativeLayout
        rlVIP = view.findViewById<View>(R.id.rlVIP) as? RelativeLayout
        rlGetCoins = view.findViewById<View>(R.id.rlGetCoins) as? RelativeLayout
        rlHostPolicy = view.findViewById<View>(R.id.rlHostPolicy) as? RelativeLayout

        // These three use hard casts, so fragment_profile2 must contain switchOnOff, progressBar
        // and scrollView or this method throws.
        switchOnOff = view.findViewById<View>(R.id.switchOnOff) as Switch
        progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
        scrollView = view.findViewById<View>(R.id.scrollView) as ScrollView

        // Read before condition(), which depends on it.
        userType = MyPreferenceStore.getPreference(activity!!)
                .getString(MyPreferenceStore.PREF_USER_TYPE)

        condition()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Not cancelable: back and outside taps do not close it. Only the close icon or the apply link
     * closes it, and the apply link also opens DocumentVerificationActivity.
     */
    fun showCustomDialog() {
        //inflate the dialog with custom view
        val builder = AlertDialog.Builder(context!!)
        val layoutInflaterAndroid = layoutInflater
        val alertLayout: View = layoutInflaterAndroid.inflate(R.layout.dialog_profile_not_verified, null)
        builder.setView(alertLayout)
        val alertDialog = builder.create()
        // we are using null as a parent view because its an alert dialog so no need of parent view
        alertDialog.setCancelable(false)
        val tvClickApplyHost = alertLayout.findViewById<View>(R.id.tvClickApplyHost) as TextView
        val close = alertLayout.findViewById<View>(R.id.close) as ImageView

        //handle the cancel button click listener for custom dialog style
        close.setOnClickListener { alertDialog.dismiss() }
        // The dialog is dismissed before the verification activity starts, so it is gone when the
        // user comes back to this screen.
        tvClickApplyHost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                val intent = Intent(activity, DocumentVerificationActivity::class.java)
                startActivity(intent)
            }
        })
        //show the alert dialog
        alertDialog.show()
    }

    /**
     * conditions on user type
     */
    private fun condition() {
        // For "host" it hides VIP, coins and order history and shows host policy; for any other
        // value, including an empty preference, it shows VIP and coins and hides income report and
        // host policy. A row that a branch does not touch keeps its layout visibility, so order
        // history stays as laid out for non-hosts and income report stays as laid out for hosts.
        if (userType.equals("host")) {
            if (rlVIP != null) {
                rlVIP!!.visibility = View.GONE
            }
            if (rlGetCoins != null) {
                rlGetCoins!!.visibility = View.GONE
            }
            if (rlOrderHistory != null) {
                rlOrderHistory!!.visibility = View.GONE
            }
            if (rlHostPolicy != null) {
                rlHostPolicy!!.visibility = View.VISIBLE
            }
        } else {
            if (rlVIP != null) {
                rlVIP!!.visibility = View.VISIBLE
            }
            if (rlGetCoins != null) {
                rlGetCoins!!.visibility = View.VISIBLE
            }
            if (rlIncomeReport != null) {
                rlIncomeReport!!.visibility = View.GONE
            }
            if (rlHostPolicy != null) {
                rlHostPolicy!!.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces the switch's check listener after every successful profile load, so the listener
     * reads that reply's isVerified. Setting isChecked in code also fires it, but only when the
     * value changes, for example when setToView unchecks a switch that onResume checked from a
     * stored "online" status.
     */
    fun switchOnlineOffline() {
        switchOnOff!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only a verified user writes the status to preferences; the value is read
                // straight back and shown as the raw lowercase "online" or "offline".
                if (isVerified.equals("true")) {
                    rlOnlineStatus!!.visibility = View.VISIBLE
                    rlOnlineStatusNotVerified!!.visibility = View.GONE
                    try {
                        if (isChecked) {
                            MyPreferenceStore.getPreference(activity!!)
                                    .putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS, "online")
                            onlineStatus = MyPreferenceStore.getPreference(activity!!)
                                    .getString(MyPreferenceStore.PREF_USER_ONLINE_STATUS)
                            tvOnlineStatus!!.text = onlineStatus
                        } else {
                            MyPreferenceStore.getPreference(activity!!)
                                    .putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS, "offline")
                            onlineStatus = MyPreferenceStore.getPreference(activity!!)
                                    .getString(MyPreferenceStore.PREF_USER_ONLINE_STATUS)
                            tvOnlineStatus!!.text = onlineStatus
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (isVerified.equals("in_process")) {
                    rlOnlineStatus!!.visibility = View.GONE
                    rlOnlineStatusNotVerified!!.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNotVerifyMsg).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNotVerifyMsg).text = "Your profile is under process,it takes 1 day to verify"

                } else if (isVerified.equals("false")) {
                    rlOnlineStatus!!.visibility = View.GONE
                    rlOnlineStatusNotVerified!!.visibility = View.VISIBLE
                    showCustomDialog()
                }
            }
        })
    }

    /**
     * Restores the switch from the stored status and then reloads the profile on every resume,
     * including returns from the activities this screen opens. "online" matches case-insensitively
     * and shows "Online"; any other stored value unchecks the switch and shows that text as it is.
     */
    override fun onResume() {
        super.onResume()
        onlineStatus = MyPreferenceStore.getPreference(activity!!)
                .getString(MyPreferenceStore.PREF_USER_ONLINE_STATUS)
        if (onlineStatus.equals("online", true)) {
            switchOnOff!!.isChecked = true
            tvOnlineStatus!!.text = "Online"
        } else {
            switchOnOff!!.isChecked = false
            tvOnlineStatus!!.text = onlineStatus
        }
        wsUserProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling also ends the Timer's background thread, so no more page changes are posted
        // to the destroyed pager.
        sliderTimer?.cancel()
    }

    /**
     * Clears the slider URLs, hides the scroll content behind a progress indicator, and posts the
     * app key and stored user id; a success reply goes on to setToView.
     */
    private fun wsUserProfile() {
        arrayListViewPager.clear()
        scrollView!!.visibility = View.GONE
        showProgress("Please wait...")
        val stringReq: StringRequest =
                object : StringRequest(
                        Method.POST, Const.URL_GET_USER_PROFILE,

                        Response.Listener { response ->
                            if (activity == null) return@Listener
                            try {
                                // The content is shown again before parsing, so on a server
                                // failure or an unknown status the scroll view appears beneath the
                                // error overlay.
                                scrollView!!.visibility = View.VISIBLE
                                // hide the progress dialog
                                hideProgress()
                                if (response != null) {
                                    Log.e(TAG, response.toString())

                                    // A body that is not JSON throws JSONException here; the catch
                                    // below only prints it, so no error overlay is shown for that
                                    // case.
                                    val jsonObject = JSONObject(response)
                                    // extract the status and message
                                    val status: String = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                                    val message: String = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                                    if (status.equals(Const.KEY_SUCCESS)) {
                                        // The flag "no" falls into errorLayout's last branch,
                                        // which hides the progress and error overlay.
                                        errorLayout("no", message, "")

                                        val id: String? = jsonObject.optString(Const.KEY_ID)
                                        val country: String? = jsonObject.optString(Const.KEY_COUNTRY)
                                        val name: String? = jsonObject.optString(Const.KEY_NAME)
                                        val onlineStatus: String? = jsonObject.optString(Const.KEY_ONLINE_STATUS)
                                        val diamonds: String? = jsonObject.optString(Const.KEY_DIAMOND)
                                        val coinRate: String? = jsonObject.optString(Const.KEY_COIN_RATE)
                                        val age: String? = jsonObject.optString(Const.KEY_AGE)
                                        val followingTotal: String? = jsonObject.optString(Const.KEY_TOTAL_FOLLOWING)
                                        val followersTotal: String? = jsonObject.optString(Const.KEY_TOTAL_FOLLOWERS)
                                        // Stored in the field because the switch listener and the
                                        // end of setToView both read it.
                                        isVerified = jsonObject.optString(Const.KEY_IS_VERIFIED)
                                        // This value is passed to setToView as its diamond
                                        // argument, so the Coins figure shown comes from
                                        // KEY_TOTAL_COINS.
                                        val vipPlan: String? = jsonObject.optString(Const.KEY_TOTAL_COINS)
                                        val profileImg: String? = jsonObject.optString(Const.KEY_IMAGE)
                                        // getJSONArray throws when image_list is missing, which
                                        // sends control to the JSONException catch before
                                        // setToView runs.
                                        val jsonArrImage: JSONArray = jsonObject.getJSONArray("image_list")

                                        // Collects each entry's image field in reply order;
                                        // optString gives an empty string for a missing field, and
                                        // that string is still added.
                                        for (i in 0 until jsonArrImage.length()) {
                                            val jsoImage = jsonArrImage.optJSONObject(i)
                                            val image = jsoImage.optString("image")
                                            arrayListViewPager.add(image)
                                        }

                                        // With no images the default picture shows and the slider
                                        // and dots hide; with one or more images it is the
                                        // reverse.
                                        if (arrayListViewPager.size == 0) {
                                            if (imgUserDefaultProfile != null) {
                                                imgUserDefaultProfile!!.visibility = View.VISIBLE
                                            }
                                            if (pager != null) {
                                                pager!!.visibility = View.GONE
                                            }
                                            if (indicator != null) {
                                                indicator!!.visibility = View.GONE
                                            }
                                        } else {
                                            if (imgUserDefaultProfile != null) {
                                                imgUserDefaultProfile!!.visibility = View.GONE
                                            }
                                            if (pager != null) {
                                                pager!!.visibility = View.VISIBLE
                                            }
                                            if (indicator != null) {
                                                indicator!!.visibility = View.VISIBLE
                                            }
                                        }

                                        // optString returns an empty string rather than null for a
                                        // missing key, so the !! assertions on name, the totals
                                        // and profileImg hold.
                                        setToView(name!!, country, onlineStatus, vipPlan, coinRate, age, followersTotal!!, followingTotal!!, profileImg!!)

                                    } else if (status.equals(Const.KEY_FAILURE)) {

                                        // show a  message to user
                                        errorLayout("server", message, "")

                                    } else {
                                        // Any status other than success or failure, including a
                                        // missing one read as an empty string, shows the retry
                                        // overlay.
                                        errorLayout("internal", "Try Again", "Retry")
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                            if (activity == null) return@ErrorListener
                            // On a Volley error the scroll view stays hidden, the retry overlay
                            // shows, and a toast appears only for ServerError, TimeoutError or
                            // NetworkError; other error types get no toast.
                            hideProgress()
                            errorLayout("internal", "Try Again", "Retry")
                            if (error is ServerError) {
                                showToast("Could't connect to server, Please try after some time")
                            } else if (error is TimeoutError) {
                                showToast("Connection Timed Out, Please try after some time")
                            } else if (error is NetworkError) {
                                showToast("Bad Network Connection, Please try after some time")
                            }
                        }) {
                    // Volley calls this while building the request, so the user id is read from
                    // preferences at that moment; only the key names are logged.
                    override fun getParams(): Map<String, String> {
                        val params: MutableMap<String, String> = HashMap()
                        params["app_key"] = Const.AUTHENTICATION_TOKEN
                        params[Const.KEY_ID] = MyPreferenceStore.getPreference(activity!!)
                                .getString(MyPreferenceStore.PREF_ID)
                        Log.e("param", "login-signup Params:" + params.keys.toString())
                        return params
                    }

                }

        // set the request to the volley app controller
        AppController.getInstance()?.addToRequestQueue(stringReq)
    }

    /**
     * Attaches a new SliderAdapter on each load, links the dots and restarts auto-advance. The
     * TimerTask runs on the Timer thread, so it only posts the runnable to a Handler created here
     * on the calling thread, and the pager is changed there.
     */
    private fun viewPager(arrayListProducts: ArrayList<String>) {

        if (pager != null) {
            pager!!.adapter = SliderAdapter(context!!, arrayListProducts)
        }

        if (indicator != null) {
            indicator!!.setViewPager(pager)
        }

        val handler = Handler()
        val update = Runnable {
            // With 3 URLs the pages shown are 0, 1 and 2; currentPage then reaches 3 and is reset
            // to 0, so the slider loops.
            if (currentPage == arrayListProducts.size) {
                currentPage = 0
            }
            if (pager != null) {
                pager!!.setCurrentItem(currentPage++, true)
            }
        }

        sliderTimer?.cancel()
        val timer = Timer()
        sliderTimer = timer
        // The first advance comes after 4.5 s and each later one every 4.5 s.
        val DELAY_MS: Long = 4500//delay in milliseconds before task is to be executed
        val PERIOD_MS: Long = 4500 // time in milliseconds between successive task executions.
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(update)
            }
        }, DELAY_MS, PERIOD_MS)

    }

    /**
     * An empty profileImage sets no click listener and loads nothing, so the view keeps whatever
     * image it already had.
     */
    private fun setToView(name: String, country: String?, onlineStatus: String?, diamond: String?, coinRate: String?, age: String?, totalFollowers: String, totalFollowing: String, profileImage: String) {
        if (profileImage != "") {
            imageProfilePicture!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val arrayListProducts = ArrayList<String>()
                    arrayListProducts.clear()
                    arrayListProducts.add(profileImage)
                    openProductViewPager(arrayListProducts, 0)
                }
            })

            // Picasso shows the default drawable while loading and also when the load fails.
            Picasso.get().load(profileImage)
                    .error(R.drawable.ic_default_female)
                    .placeholder(R.drawable.ic_default_female)
                    .into(imageProfilePicture)

        }
        val tvName: TextView? = requireView().findViewById(R.id.tvName)
        if (tvName != null) {
            tvName.setText(name)
        }

        // Each count is wrapped in bold, big markup above a label line and turned into styled text
        // by Html.fromHtml.
        val followerStr = "<b><<big>$totalFollowers</big></b><br>Followers"
        val followingStr = "<b><<big>$totalFollowing</big></b><br>Following"
        val diamondStr = "<b><<big>$diamond</big></b><br>Coins"

        if (tvDiamonds != null) {
            tvDiamonds!!.text = Html.fromHtml(diamondStr)
        }
        requireView().findViewById<TextView>(R.id.tvFollower).text = Html.fromHtml(followerStr)
        requireView().findViewById<TextView>(R.id.tvFollowing).text = Html.fromHtml(followingStr)
        requireView().findViewById<TextView>(R.id.tvCountry).text = country

        // The slider starts only here, after the response handler has filled the URL list.
        viewPager(arrayListViewPager)
        switchOnlineOffline()

        // Unverified users are forced to unchecked and "Offline" on every load, whatever status
        // onResume restored; verified users keep the stored status.
        if (isVerified.equals("true")) {

        } else {
            switchOnOff!!.isChecked = false
            tvOnlineStatus!!.text = "Offline"
        }
    }

    /**
     * A value of 1 shows the spinner and the overlay; any other value hides both.
     */
    fun progress(value: Int) {
        if (value == 1) {
            progressBar!!.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
        } else {
            progressBar!!.visibility = View.GONE
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        }
    }

    /**
     * "server" shows the message with the no-device image and leaves the action button as it was;
     * "internal" shows the message with the server-error image and a visible action button
     * carrying the given text; any other flag hides the overlay. Both shown cases hide the spinner
     * but keep the overlay up.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag.equals("server")) {
            progressBar!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvMsg).text = msg
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_no_device_added)
        } else if (flag.equals("internal")) {
            progressBar!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvMsg).text = msg
            requireView().findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_server_error)
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvActionButtonError).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvActionButtonError).text = actionbutttonTxt
            requireView().findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener { }
        } else {
            requireView().findViewById<View>(R.id.layoutProgress).visibility = View.GONE
        }
    }

    /**
     * Sends mProfileImage as it stands when Volley builds the params. On success it reloads the
     * returned URL with Picasso's memory and network caching off, so a new picture at an unchanged
     * URL is fetched again instead of coming from cache.
     */
    private fun wsChangeProfilePicture() {
        pImage!!.visibility = View.VISIBLE

        val stringReq: StringRequest =
                object : StringRequest(
                        Method.POST, Const.URL_CHANGE_PROFILE_PICTURE,

                        Response.Listener { response ->
                            try {
                                // hide the progress dialog
                                pImage!!.visibility = View.GONE
                                if (response != null) {
                                    Log.e(TAG, response.toString())

                                    val jsonObject = JSONObject(response)
                                    // extract the status and message
                                    val status: String = if (jsonObject.has(Const.KEY_STATUS)) jsonObject.getString(Const.KEY_STATUS) else ""
                                    val message: String = if (jsonObject.has(Const.KEY_MESSAGE)) jsonObject.getString(Const.KEY_MESSAGE) else ""
                                    if (status.equals(Const.KEY_SUCCESS)) {


                                        val imgUrl: String? = jsonObject.optString(Const.KEY_URL)

                                        // optString gives an empty string for a missing url, which
                                        // skips the reload and leaves the locally decoded bitmap
                                        // on screen.
                                        if (imgUrl != "") {
                                            Picasso.get().load(imgUrl!!)
                                                    .error(R.drawable.bg_default_user)
                                                    .placeholder(R.drawable.bg_default_user)
                                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                    .into(imageProfilePicture)

                                        }

                                    } else if (status.equals(Const.KEY_FAILURE)) {

                                        // show a  message to user
                                        showToast(message)

                                    } else {
                                        showToast("Server problem, please try again")
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        },
                        Response.ErrorListener { error ->
                            pImage!!.visibility = View.GONE
                            // A failed upload also raises the retry overlay over the whole profile
                            // screen.
                            errorLayout("internal", "Try Again", "Retry")
                            if (error is ServerError) {
                                showToast("Could't connect to server, Please try after some time")
                            } else if (error is TimeoutError) {
                                showToast("Connection Timed Out, Please try after some time")
                            } else if (error is NetworkError) {
                                showToast("Bad Network Connection, Please try after some time")
                            }
                        }) {
                    override fun getParams(): Map<String, String> {
                        val params: MutableMap<String, String> = HashMap()
                        params["app_key"] = Const.AUTHENTICATION_TOKEN
                        params[Const.KEY_IMAGE] = mProfileImage
                        params[Const.KEY_ID] = MyPreferenceStore.getPreference(activity!!)
                                .getString(MyPreferenceStore.PREF_ID)
                        Log.e("param", "login-signup Params:" + params.keys.toString())
                        return params
                    }

                }

        // set the request to the volley app controller
        AppController.getInstance()?.addToRequestQueue(stringReq)
    }

    /*****
     * selectThumbLayout open dialog for select photos from gallery
     * takeImageFromCamera() and pickImageFromGallery()
     */
    fun selectThumbLayout() {

        // builder.show() leaves the chooser cancelable, so back or an outside tap closes it
        // without choosing.
        val builder = AlertDialog.Builder(activity!!)

        val dialogView = LayoutInflater.from(activity!!)
                .inflate(R.layout.dialog_select_image, null)

        builder.setView(dialogView)

        // Showing Alert Message
        val dialog = builder.show()

        val cameraButton = dialogView
                .findViewById<TextView>(R.id.cameraButton)

        cameraButton
                .setOnClickListener {
                    takeImageFromCamera()
                    dialog.dismiss()
                }

        val galleryButton = dialogView
                .findViewById<TextView>(R.id.galleryButton)

        galleryButton
                .setOnClickListener {
                    pickImageFromGallery()
                    dialog.dismiss()
                }
    }


    /*****
     * takeImageFromCamera take photos from camera
     */
    private fun takeImageFromCamera() {
        // Without camera permission this only requests it and does not start the camera, so the
        // user has to tap again.
        if (MarshMallowPermissionUtils.checkPermissionForCamera(activity as AppCompatActivity)) {
            val callCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Without EXTRA_OUTPUT the camera app returns a small thumbnail Bitmap in the result's
            // "data" extra, which onActivityResult reads.
            startActivityForResult(callCameraIntent, MarshMallowPermissionUtils.CAMERA_REQUEST_CODE)
        } else {
            MarshMallowPermissionUtils.requestPermissionForCamera(activity as AppCompatActivity)
        }
    }

    /*****
     * pickImageFromGallery pick photos from gallery
     */
    private fun pickImageFromGallery() {
        if (MarshMallowPermissionUtils.checkPermissionToReadExternalStorage(activity as AppCompatActivity)) {
            val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
            galleryIntent.type = "image/*"
            startActivityForResult(galleryIntent, MarshMallowPermissionUtils.GALLERY_REQUEST_CODE)
        } else {
            MarshMallowPermissionUtils
                    .requestPermissionToReadExternalStorage(activity as AppCompatActivity)
        }
    }


    /**
     * Results other than RESULT_OK, such as a cancelled pick, are ignored. The camera path takes
     * the thumbnail as it is; the gallery path reads the bounds first, then downsamples and
     * decodes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == MarshMallowPermissionUtils.CAMERA_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(context, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }
                val extras = data.extras
                // The extras must hold a Bitmap under "data"; the cast fails on anything else.
                selectedThumbBitmap = extras!!["data"] as Bitmap
                imageProfilePicture!!.setImageBitmap(selectedThumbBitmap)
                uploadImage(selectedThumbBitmap!!)

            } else if (requestCode == MarshMallowPermissionUtils.GALLERY_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(context, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    val selectedImageInputStream: InputStream? = context!!.getContentResolver()
                            .openInputStream(data!!.data!!)
                    val opts = BitmapFactory.Options()
                    // In the bounds-only pass no pixels are allocated and only outWidth and
                    // outHeight are filled; -1 means the stream could not be decoded as an image.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(selectedImageInputStream, null, opts)
                    // The first pass consumes the stream, so a fresh stream is opened below for
                    // the real decode.
                    selectedImageInputStream?.close()
                    if (opts.outWidth == -1 || opts.outHeight == -1) {
                        Toast.makeText(context, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                        return
                    }

                    // The target size is 100 dp converted to pixels for this screen.
                    val thumbSize: Int = Utils.dpToPx(context!!, 100)

                    if (opts.outWidth > thumbSize || opts.outHeight > thumbSize) {
                        // The larger side is divided by thumbSize with integer division. With
                        // thumbSize 300 px and a 4000x3000 photo, 4000/300 = 13; the decoder
                        // rounds that down to the power of two 8 and gives 500x375. Images no
                        // larger than thumbSize on either side are decoded at full size.
                        opts.inSampleSize = if (opts.outHeight > opts.outWidth)
                            opts.outHeight / thumbSize
                        else
                            opts.outWidth / thumbSize
                    }
                    opts.inJustDecodeBounds = false;
                    selectedThumbBitmap = BitmapFactory.decodeStream(context!!.getContentResolver()
                            .openInputStream(data!!.data!!), null, opts)
                    imageProfilePicture!!.setImageBitmap(selectedThumbBitmap)

                    // The bitmap is shown first and then encoded and posted.
                    uploadImage(selectedThumbBitmap!!)

                } catch (e: FileNotFoundException) {
                    Toast.makeText(context, R.string.unable_to_fetch_data, Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
        }
    }

    /*
      * Capturing Camera Image will lauch camera app request image capture
      */
    private fun captureImage() {
        // With EXTRA_OUTPUT the camera app writes the full photo to the CameraUtils file URI
        // instead of returning a thumbnail; the file path is kept in imageStoragePath and the
        // request uses code 100.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file: File? = CameraUtils.getOutputMediaFile(CameraUtils.MEDIA_TYPE_IMAGE)
        if (file != null) {
            imageStoragePath = file.absolutePath
        }
        val fileUri = CameraUtils.getOutputMediaFileUri(context, file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri) // set the image file
        // start the image capture Intent
        startActivityForResult(intent, 100)
    }

    /*****
     * encode the selected image and send it to the server
     */
    private fun uploadImage(selectedThumbBitmap: Bitmap?) {

        // The parameter is only checked for null, while the encoding reads the field; the callers
        // in onActivityResult set both to the same bitmap. An empty encoding skips the upload, and
        // a null bitmap clears mProfileImage.
        if (selectedThumbBitmap != null) {
            mProfileImage = Utils.getStringImage(this.selectedThumbBitmap!!)
            if (mProfileImage != "") {
                wsChangeProfilePicture()
            }
        } else {
            mProfileImage = ""
        }
    }

    /**
     * Measures the screen for ChatImagePagerAdapter, then shows the pager in a full-screen dialog
     * with a transparent background that the back icon closes.
     */
    private fun openProductViewPager(bannerUrls: ArrayList<String>, current: Int) {

        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels

        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(context!!)
        val viewPagerView: View = LayoutInflater.from(context!!).inflate(R.layout.chat_image_view_pager, null)
        val viewPager = viewPagerView.findViewById<View>(R.id.popupProductImageVP) as ExtendedViewPager
        val timeStamp = viewPagerView.findViewById<View>(R.id.toolbar_title_time) as TextView
        val closeButton = viewPagerView.findViewById<View>(R.id.backIcon) as ImageView
        val toolbarTitle = viewPagerView.findViewById<View>(R.id.toolbar_title) as TextView
        viewPager.adapter = ChatImagePagerAdapter(activity, bannerUrls, screenWidth, toolbarTitle, timeStamp, viewPager)
        // The viewer always opens on the first image.
        viewPager.currentItem = 0
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        builder.setView(viewPagerView)

        // get the dialog box of image viewer and the close button
        val dialog: android.app.AlertDialog = builder.show()
        closeButton.setOnClickListener { dialog.dismiss() }
        // The window layout and background are set after show(), once the dialog window exists, so
        // they replace its default size and frame.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
