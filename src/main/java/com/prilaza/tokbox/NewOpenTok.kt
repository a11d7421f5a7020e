/*
 * Runs a one-to-one OpenTok video call screen with text chat, gift sending and in-call coin
 * purchases. Launch extras supply the session id, the token, the caller's name and image, and the
 * other party's user id. onCreate wires the views and picks host or non-host controls from the
 * stored user type. startcall then connects a Session, and its callbacks build the local
 * Publisher, subscribe to the first remote stream and start a one-second Handler timer once that
 * subscriber connects. Chat travels as session signals. Gifts, coin plans, payment confirmation
 * and periodic call-status reports are Volley form POSTs, while gifts from the other side arrive
 * as local broadcasts registered in onResume. Ending the call tears down the subscriber, then the
 * publisher, then the session; non-hosts with a nonzero duration then move on to
 * CallCompletedActivity.
 */
package com.prilaza.tokbox

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit
import com.rentemex.bigbasket.BaseActivity
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.squareup.picasso.Picasso
import com.prilaza.R
import com.prilaza.adapter.BuyCoinsVideoCallsListAdapter
import com.prilaza.adapter.GiftsListAdapter
import com.prilaza.adapter.VideoChatAdapter
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.custom.GridSpacingItemDecoration
import com.prilaza.model.ResponseCoinPlanListDTO
import com.prilaza.model.ResponseGiftListDTO
import com.prilaza.tokbox.tokbox_message.OpenTokConfig
import com.prilaza.tokbox.tokbox_message.WebServiceCoordinator
import com.prilaza.tokbox.tokbox_message.message.SignalMessage
import com.prilaza.ui.activity.user.CallCompletedActivity
import com.prilaza.util.AppHelper
import com.prilaza.util.MyPreferenceStore

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the session, publisher, subscriber, signal, web-service, gift-adapter, coin-adapter
 * and payment listeners, so every callback of the call lands on this one activity and works on its
 * shared fields.
 */
class NewOpenTok : BaseActivity(), WebServiceCoordinator.Listener, Session.SessionListener,
        PublisherKit.PublisherListener, SubscriberKit.SubscriberListener, GiftsListAdapter.ClickListener,
        Session.SignalListener, BuyCoinsVideoCallsListAdapter.ClickListener, PaymentResultListener {
    var isConeectedorNot = false


    /**
     * Assigned only in setToBuyCoinsView; being lateinit, it throws if read before the coin list
     * has loaded at least once.
     */
    private lateinit var mAdapter: BuyCoinsVideoCallsListAdapter

    /**
     * Created only when a chat-server URL is configured; it fetches key, session id and token and
     * reports back through onSessionConnectionDataReady or onWebServiceCoordinatorError.
     */
    private var mWebServiceCoordinator: WebServiceCoordinator? = null
    /**
     * Position in the status-report cycle used by runnable: it starts at 0, counts up each second
     * and wraps to 1 after reaching 32, so it repeats the values 1 to 31.
     */
    var sendCallStatusMinimumTime = 0
    private var mMessageEditTextView: EditText? = null
    private var mMessageHistoryListView: ListView? = null

    /**
     * Chat history shown in the list; showMessage appends every text signal to it, including
     * echoes of this client's own messages.
     */
    private var mMessageHistory: VideoChatAdapter? = null

    private var mSession: Session? = null
    private var mPublisher: Publisher? = null
    /**
     * Holds at most one remote subscriber; onStreamReceived ignores further streams while this is
     * non-null.
     */
    private var mSubscriber: Subscriber? = null
    private var mPublisherViewContainer: FrameLayout? = null
    private var mSubscriberViewContainer: FrameLayout? = null


    /**
     * Reference to the latest gift-display countdown started by counter; each call replaces it.
     */
    private var yourCountDownTimer: CountDownTimer? = null
    /**
     * Set together with itemId by itemOnCLickBuyCoins before checkout opens, and read by
     * wsOrderConfirm after payment succeeds, so both describe the plan tapped most recently.
     */
    var amountPaid: String = ""
    var itemId: String = ""

    private val API_KEY = "YOUR_OPENTOK_API_KEY"

    /**
     * Raw totalSeconds extra, empty when the extra is absent; condtion parses it into
     * totalSecondsBalance.
     */
    var totalSeconds = ""

    /**
     * Both come from required launch extras and are used only on the hard-coded configuration path
     * of startcall.
     */
    private var SESSION_ID = ""
    private var TOKEN = ""

    var userType = ""

    var totalSecondsBalance = 0
    /**
     * Seconds counted by runnable since the subscriber first connected. startTimer does not reset
     * it, so a reconnect keeps counting from the previous total. Zero means the remote video never
     * connected, which stops onDisconnected from opening the completed-call screen.
     */
    var totalCallDuration = 0
    /**
     * Built while the activity is constructed on the main thread, so runnable and its view updates
     * run on the UI thread.
     */
    private val handler = Handler()

    /**
     * Filled by wsGifts with the single parsed gift response and handed to the gift adapter.
     */
    var arrayListDiscoverPeopleList: ArrayList<ResponseGiftListDTO> = ArrayList<ResponseGiftListDTO>()

    /**
     * The other party's id from the launch extra; sent as the user id for gifts and as host_id in
     * call-status reports.
     */
    var userID = ""

    /**
     * Replaced in onCreate, then used as the call id in status reports and in the extras for the
     * completed-call screen.
     */
    var randomNumber = 1
    override fun onInitializations() {}
    override fun onHandlerListener() {}
    override fun isConnected(networkStatus: Boolean) {}

    /**
     * Called by the coin adapter when a plan is tapped. It stores the plan so wsOrderConfirm can
     * report it once the payment callback arrives.
     */
    override fun itemOnCLickBuyCoins(id: String, amount: String, pos: Int) {
        itemId = id
        amountPaid = amount
        startPayment(amount, "Buy coins", "pay now")
    }

    /**
     * Compares the sender's connection with this session's own connection to tell remote messages
     * from echoes of this client's messages. Signals with no type or another type are dropped.
     * mSession!! holds because this listener is only attached to that session.
     */
    override fun onSignalReceived(session: Session, type: String?, data: String, connection: Connection) {
        val fromOtherClient = connection != mSession!!.connection
        if (type != null) {
            if (type == SIGNAL_TYPE) {
                showMessage(data, fromOtherClient)
            }
        }
    }

    private fun showMessage(messageData: String, remote: Boolean) {
        Log.e(LOG_TAG, "Show Message")

        // The timestamp is taken at display time, so it shows when the signal arrived here, not
        // when it was typed.
        val message = SignalMessage(messageData, datetime(), remote)
        mMessageHistory!!.add(message)
    }

    /**
     * Formats the current time with the default locale as a four-digit year, then two-digit month,
     * day, 24-hour hour, minute and second.
     */
    fun datetime(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentDateandTime: String = sdf.format(Date())
        return currentDateandTime
    }

    /**
     * Sends the typed text to the session under SIGNAL_TYPE and clears the box. It does not add to
     * the history itself: the message appears when its signal comes back through onSignalReceived,
     * marked as not remote. The timestamp built here stays in the local SignalMessage and is not
     * sent.
     */
    private fun sendMessage() {
        Log.e(LOG_TAG, "Send Message")
        val messageText: String = mMessageEditTextView!!.getText().toString()
        val currentDateandTime = datetime()
        val message = SignalMessage(messageText, currentDateandTime)
        mSession!!.sendSignal(SIGNAL_TYPE, message.getMessageText())
        mMessageEditTextView!!.setText("")
    }

    /**
     * Called by the gift adapter, which passes name as the gift id. Hosts and non-hosts post to
     * different endpoints. This host check is exact, unlike the case-insensitive check in
     * condtion.
     */
    override fun itemOnCLickArv(name: String, pos: Int) {
        val url = if (userType.equals("host")) Const.URL_SEND_GIFT_2 else Const.URL_SEND_GIFT
        wsSendGift(userID, name, url)
    }

    private fun gotoNextScreen() {
    }


    /**
     * Both sending and receiving filter on this type, so other signal types in the session never
     * reach the chat.
     */
    val SIGNAL_TYPE = "text-signal"

    /**
     * The order matters. The layout must be set before any findViewById. condtion must parse
     * totalSeconds and set button visibility before the call starts. The extras read here feed
     * startcall and setHeader.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e(LOG_TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Initialize views
        setContentView(R.layout.activity_call_tok_2)
        // Call id for this screen, later sent by wsVideoCallStatus and passed to
        // CallCompletedActivity.
        randomNumber = AppHelper.generateRandomNumber() + 1206


        userType = MyPreferenceStore.getPreference(this).getString(MyPreferenceStore.PREF_USER_TYPE)


        // Keeps the display on for the whole call, since the screen may get no touches while video
        // plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Warms up the payment checkout before any coin purchase is started.
        Checkout.preload(this@NewOpenTok)


        // session_id and token_id must be present: the !! throws a NullPointerException if either
        // extra is missing. totalSeconds and userID fall back to empty strings.
        SESSION_ID = getIntent().getStringExtra("session_id")!!
        TOKEN = getIntent().getStringExtra("token_id")!!
        totalSeconds = getIntent().getStringExtra("totalSeconds") ?: ""
        userID = getIntent().getStringExtra("userID") ?: ""

        // initialize view objects from your layout
        mPublisherViewContainer = findViewById<FrameLayout>(R.id.publisher_container)
        mSubscriberViewContainer = findViewById<FrameLayout>(R.id.subscriber_container)
        mMessageEditTextView = findViewById<View>(R.id.message_edit_text) as EditText
        mMessageHistoryListView = findViewById<View>(R.id.message_history_list_view) as ListView
        // The adapter is created empty and attached before the session connects, so the first
        // incoming signal already has a list to land in.
        mMessageHistory = VideoChatAdapter(this)
        mMessageHistoryListView!!.setAdapter(mMessageHistory)

        condtion()

        startcall()

        setHeader()

        findViewById<ImageView>(R.id.imgChat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(R.id.rlChat).setVisibility(View.VISIBLE)
            }
        })

        // Ends the call by tearing down the session, whose onDisconnected callback then finishes
        // the activity, and by stopping the duration timer.
        findViewById<ImageView>(R.id.imbCallDecline).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                disconnectSession()
                cleanUpRun()
                isConeectedorNot = true
            }
        })

        findViewById<ImageView>(R.id.giftsList).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                wsGifts()
            }
        })

        // Hosts see this button and non-hosts see the gifts button; both open the same gift list.
        findViewById<ImageView>(R.id.requestAGift).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                wsGifts()
            }
        })

        // Shows the coin panel at once and fills it when the plan request returns.
        findViewById<ImageView>(R.id.buyCoins).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.llBuyCoins).setVisibility(View.VISIBLE)
                wsBuyCoinVideoCalls()
            }
        })

        findViewById<TextView>(R.id.tvCloseWindowBuyCoins).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.llBuyCoins).setVisibility(View.GONE)
            }
        })

        findViewById<TextView>(R.id.tvCloseWindow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.llGifts).setVisibility(View.GONE)
            }
        })


        // An empty box gets a toast instead of a signal; whitespace-only text is still sent.
        findViewById<ImageView>(R.id.tvSendMessage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val send = mMessageEditTextView!!.getText().toString()
                if (mMessageEditTextView!!.getText().toString().equals("")) {
                    Toast.makeText(this@NewOpenTok, "Please enter message", Toast.LENGTH_SHORT).show()

                } else {
                    sendMessage()
                }
            }
        })
    }

    /**
     * Missing caller name or image extras become empty strings. With no image URL Picasso is never
     * called and the layout's own image stays; a failed load falls back to the default user
     * drawable.
     */
    private fun setHeader() {
        var img = getIntent().getStringExtra("caller_image")
        if (img == null) {
            img = ""
        }
        var name = getIntent().getStringExtra("caller_name")
        if (name == null) {
            name = ""
        }
        findViewById<TextView>(R.id.tvProfileName).setText(name)
        findViewById<TextView>(R.id.tvName).setText(name)
        if (!img.equals("")) {
            Picasso.get().load(img).error(R.drawable.bg_default_user).into(findViewById<CircleImageView>(R.id.imgProfilePicture))
            Picasso.get().load(img).error(R.drawable.bg_default_user).into(findViewById<CircleImageView>(R.id.imgUser))
        }
    }

    /**
     * Parses totalSeconds when it is present; a non-numeric extra throws NumberFormatException
     * here. Hosts lose the gift list, decline and coin buttons, and non-hosts lose the
     * request-gift button. This host check ignores case, while the other userType checks in this
     * class do not.
     */
    private fun condtion() {

        if (!totalSeconds.equals("")) {
            totalSecondsBalance = totalSeconds.toInt()
        }

        if (userType.equals("host", ignoreCase = true)) {
            findViewById<ImageView>(R.id.giftsList).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.imbCallDecline).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.buyCoins).setVisibility(View.GONE)
        } else {
            findViewById<ImageView>(R.id.giftsList).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.requestAGift).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.buyCoins).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Pauses the session's media while the activity is in the background. mSession is null until
     * startcall has built it, hence the check.
     */
    override fun onPause() {
        Log.e(LOG_TAG, "onPause")
        super.onPause()
        if (mSession != null) {
            mSession!!.onPause()
        }
    }

    /**
     * Registers the gift receiver for everyone and the call-completed receiver only for hosts.
     * onDestroy unregisters with the same exact host check.
     */
    override fun onResume() {
        Log.e(LOG_TAG, "onResume")
        registerReceiver(mMessageReceiver, IntentFilter("android.intent.Message"))
        if (userType.equals("host"))
            registerReceiver(mMessageReceiverCallComplete, IntentFilter("android.intent.CLOSE_ACTIVITY_CALL_COMPLETED"))
        super.onResume()
        if (mSession != null) {
            mSession!!.onResume()
        }
    }

    /**
     * Chooses how to get session credentials. With no chat-server URL, it connects directly with
     * API_KEY and the intent's session id and token, provided the hard-coded configuration passes
     * its check. Otherwise it asks the web service, which calls back onSessionConnectionDataReady.
     * Either invalid configuration shows a dialog whose OK button finishes the activity.
     */
    internal fun startcall() {
        if (OpenTokConfig.CHAT_SERVER_URL == null) {
            if (OpenTokConfig.areHardCodedConfigsValid()) {
                initializeSession(API_KEY, SESSION_ID, TOKEN)
            } else {
                showConfigError("Configuration Error", OpenTokConfig.hardCodedConfigErrorMessage)
            }
        } else {
            if (OpenTokConfig.isWebServerConfigUrlValid()) {
                mWebServiceCoordinator = WebServiceCoordinator(this, this)
                mWebServiceCoordinator!!.fetchSessionConnectionData(OpenTokConfig.SESSION_INFO_ENDPOINT)
            } else {
                showConfigError("Configuration Error", OpenTokConfig.webServerConfigErrorMessage)
            }
        }
    }

    /*
        initialize Session
    */
    private fun initializeSession(apiKey: String, sessionId: String, token: String) {
        // Listeners are attached before connect so that the connection and signal callbacks are
        // not missed.
        mSession = Session.Builder(this, apiKey, sessionId).build()
        mSession!!.setSessionListener(this)
        mSession!!.setSignalListener(this)
        mSession!!.connect(token)
    }

    /*
        Web Service Coordinator Listener
    */
    override fun onSessionConnectionDataReady(apiKey: String, sessionId: String, token: String) {
        Log.e(LOG_TAG, "ApiKey: $apiKey SessionId: $sessionId")
        initializeSession(apiKey, sessionId, token)
    }

    /**
     * A failed credential fetch shows the error and closes the call screen.
     */
    override fun onWebServiceCoordinatorError(error: Exception) {
        Log.e(LOG_TAG, "Web Service error: " + error.message)
        Toast.makeText(this, "Web Service error: " + error.message, Toast.LENGTH_LONG).show()
        finish()
    }


    /*
    Session Listener*/
    override fun onConnected(session: Session) {
        // Publishing needs a connected session, so the local camera publisher is built here rather
        // than in onCreate.
        Log.e(LOG_TAG, "onConnected: Connected to session: " + session.sessionId)

        // initialize Publisher and set this object to listen to Publisher events
        mPublisher = Publisher.Builder(this).build()
        mPublisher!!.setPublisherListener(this)

        // set publisher video style to fill view
        mPublisher!!.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)
        mPublisherViewContainer!!.addView(mPublisher!!.getView())
        // Draws the local preview surface above the remote video surface so it stays visible where
        // the two GL views overlap.
        if (mPublisher!!.getView() is GLSurfaceView) {
            (mPublisher!!.getView() as GLSurfaceView).setZOrderOnTop(true)
        }

        mSession!!.publish(mPublisher)
    }

    /**
     * Fires after disconnectSession's disconnect and on any other session loss; in every case the
     * screen closes.
     */
    override fun onDisconnected(session: Session) {
        Log.e(LOG_TAG, "onDisconnected: Disconnected from session: " + session.sessionId)
        finish()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Only the first remote stream is subscribed, but the wait screen is hidden for any received
     * stream.
     */
    override fun onStreamReceived(session: Session, stream: Stream) {
        Log.e(LOG_TAG, "onStreamReceived: New Stream Received " + stream.getStreamId() + " in session: " + session.getSessionId())
        if (mSubscriber == null) {
            mSubscriber = Subscriber.Builder(this, stream).build()
            mSubscriber!!.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)
            mSubscriber!!.setSubscriberListener(this)
            mSession!!.subscribe(mSubscriber)
            mSubscriberViewContainer!!.addView(mSubscriber!!.getView())
        }
        findViewById<RelativeLayout>(R.id.rlWaitScreen).setVisibility(View.GONE)
    }

    /**
     * Shows the wait screen again and clears the subscriber reference so that a later stream can
     * be subscribed. Hosts leave the screen at once.
     */
    override fun onStreamDropped(session: Session, stream: Stream) {
        findViewById<RelativeLayout>(R.id.rlWaitScreen).setVisibility(View.VISIBLE)
        Log.e(LOG_TAG, "onStreamDropped: Stream Dropped: " + stream.getStreamId() + " in session: " + session.getSessionId())
        if (mSubscriber != null) {
            mSubscriber = null
            mSubscriberViewContainer!!.removeAllViews()
        }
        if (userType.equals("host"))
            finish()
    }

    /**
     * Session, publisher and subscriber errors all go through showOpenTokError, which ends the
     * activity.
     */
    override fun onError(session: Session, opentokError: OpentokError) {
        Log.e(LOG_TAG, "onError: " + opentokError.errorDomain + " : " +
                opentokError.errorCode + " - " + opentokError.message + " in session: " + session.sessionId)
        showOpenTokError(opentokError)
    }

    /*
        PublisherListener
        */
    override fun onStreamCreated(publisherKit: PublisherKit, stream: Stream) {
        Log.e(LOG_TAG, "onStreamCreated: Publisher Stream Created. Own stream " + stream.streamId)
    }

    override fun onStreamDestroyed(publisherKit: PublisherKit, stream: Stream) {
        Log.e(LOG_TAG, "onStreamDestroyed: Publisher Stream Destroyed. Own stream " + stream.streamId)
    }

    override fun onError(publisherKit: PublisherKit, opentokError: OpentokError) {
        Log.e(LOG_TAG, "onError: " + opentokError.errorDomain + " : " +
                opentokError.errorCode + " - " + opentokError.message)
        showOpenTokError(opentokError)
    }

    /**
     * The call timer starts only when the remote video is actually connected, not when the session
     * connects.
     */
    override fun onConnected(subscriberKit: SubscriberKit) {
        startTimer()
        Log.e(LOG_TAG, "onConnected: Subscriber connected. Stream: " + subscriberKit.getStream().getStreamId())
        findViewById<TextView>(R.id.tvSlowConnection).setVisibility(View.GONE)
    }

    /*
        counter timer
     */

    fun setCallDuration(seconds: Long) {
        val time = seconds * 1000
        val hms = java.lang.String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time) % 60,
                TimeUnit.MILLISECONDS.toSeconds(time) % 60)

        findViewById<TextView>(R.id.tvCallDuration).setText(hms)

    }

    /**
     * Removing any pending run first keeps a single one-second chain even if the subscriber
     * reconnects; the counters are not reset.
     */
    fun startTimer() {
        cleanUpRun()
        handler.postDelayed(runnable, 1000)
    }

    /**
     * Runs once a second and reposts itself until cleanUpRun removes it. For non-hosts it reports
     * status when sendCallStatusMinimumTime is 0 or 30. The counter goes 0, 1 … 31 and then wraps
     * to 1, so reports go out at 1 s, 31 s, 62 s, 93 s and every 31 s after that.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            totalCallDuration++
            setCallDuration(totalCallDuration.toLong())

            if (!userType.equals("host")) {


                if (sendCallStatusMinimumTime == 0 || sendCallStatusMinimumTime == 30)
                    wsVideoCallStatus("" + randomNumber, "" + totalCallDuration)
            }
            sendCallStatusMinimumTime++
            if (sendCallStatusMinimumTime >= 32) {
                sendCallStatusMinimumTime = 1
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Stops the duration timer by removing the pending runnable; does nothing when no run is
     * pending.
     */
    private fun cleanUpRun() {
        if (handler != null) {
            handler.removeCallbacks(runnable)
        }
    }

    /**
     * Hosts always close. Non-hosts go to CallCompletedActivity with the duration, the other
     * user's id and the call id, but only if the timer has counted at least one second; otherwise
     * they stay on the wait screen.
     */
    override fun onDisconnected(subscriberKit: SubscriberKit) {
        findViewById<RelativeLayout>(R.id.rlWaitScreen).setVisibility(View.VISIBLE)

        Log.e(LOG_TAG, "onDisconnected: Subscriber disconnected. Stream: ")
        if (userType.equals("host"))
            finish()
        else {
            if (totalCallDuration != 0) {
                val intent = Intent(this@NewOpenTok, CallCompletedActivity::class.java)
                intent.putExtra("seconds", "" + totalCallDuration)
                intent.putExtra("userID", "" + userID)
                intent.putExtra("call_id", "" + randomNumber)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onError(subscriberKit: SubscriberKit, opentokError: OpentokError) {
        Log.e(LOG_TAG, "onError: " + opentokError.errorDomain + " : " +
                opentokError.errorCode + " - " + opentokError.message)
        showOpenTokError(opentokError)
    }

    /**
     * Shows the error domain and message in a toast, then finishes; shared by all three listener
     * error callbacks.
     */
    private fun showOpenTokError(opentokError: OpentokError) {
        Toast.makeText(this, opentokError.errorDomain.name + ": " +
                opentokError.message + " Please, see the logcat.", Toast.LENGTH_LONG).show()
        finish()
    }

    private fun showConfigError(alertTitle: String, errorMessage: String) {
        Log.e(LOG_TAG, "Error $alertTitle: $errorMessage")
        AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(errorMessage)
                .setPositiveButton("ok",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                finish()
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show()
    }

    /**
     * Each view is detached, its stream unsubscribed or unpublished, the object destroyed and the
     * field nulled. A second call, as from onDestroy after decline, therefore only repeats the
     * session disconnect. That disconnect triggers onDisconnected, which finishes the activity.
     * With no session, only the status text changes.
     */
    private fun disconnectSession() {
        findViewById<TextView>(R.id.tvConnectionMsg).setText("Disconnecting")
        if (mSession == null) {
            return
        }
        if (mSubscriber != null) {
            mSubscriberViewContainer!!.removeView(mSubscriber!!.getView())
            mSession!!.unsubscribe(mSubscriber)
            mSubscriber!!.destroy()
            mSubscriber = null
        }
        if (mPublisher != null) {
            mPublisherViewContainer!!.removeView(mPublisher!!.getView())
            mSession!!.unpublish(mPublisher)
            mPublisher!!.destroy()
            mPublisher = null
        }
        mSession!!.disconnect()
    }

    /**
     * A KEY_SUCCESS status toasts the server message and shows the returned image. KEY_FAILURE
     * toasts the message, and any other status asks to send again. Malformed JSON is only printed,
     * and a null body does nothing.
     */
    private fun wsSendGift(user_id: String, gift_id: String, url: String) {
        val stringRequest = object : StringRequest(Method.POST, url,
                Response.Listener<String?> { response ->   // response
                    if (response != null) {
                        try {
                            Log.e(LOG_TAG, response.toString())
                            val `object` = JSONObject(response)
                            var status = ""
                            var message = ""

                            if (`object`.has(Const.KEY_STATUS)) {
                                status = `object`.getString(Const.KEY_STATUS)
                            }
                            if (`object`.has(Const.KEY_MESSAGE)) {
                                message = `object`.getString(Const.KEY_MESSAGE)
                            }

                            if (status.equals(Const.KEY_SUCCESS)) {
                                Toast.makeText(this@NewOpenTok, message, Toast.LENGTH_SHORT).show()
                                var image = ""
                                if (`object`.has(Const.KEY_IMAGE)) {
                                    image = `object`.getString(Const.KEY_IMAGE)
                                }
                                sendGiftView(image)


                            } else if (status.equals(Const.KEY_FAILURE)) {
                                Toast.makeText(this@NewOpenTok, message, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@NewOpenTok, "Send Again", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }, Response.ErrorListener { error ->
            Toast.makeText(this@NewOpenTok, error.message, Toast.LENGTH_LONG).show()

        }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@NewOpenTok).getString(MyPreferenceStore.PREF_ID)
                params[Const.KEY_USER_ID] = user_id
                params[Const.KEY_GIFT_ID] = gift_id
                params[Const.KEY_USER_TYPE] = userType
                // Logs the parameters with the app_key entry removed.
                Log.e("", "hostlist Params:${params - "app_key"}")
                return params
            }
        }
        AppController.instance?.addToRequestQueue(stringRequest)

    }

    /**
     * An empty image URL shows nothing; otherwise the gift image stays up for three seconds.
     */
    private fun sendGiftView(image: String) {
        if (!image.equals("")) {
            findViewById<ImageView>(R.id.imgSentGift).setVisibility(View.VISIBLE)
            Picasso.get().load(image).into(findViewById<ImageView>(R.id.imgSentGift))
            counter(3)
        }
    }

    /**
     * Stops the timer before tearing down the session so the runnable cannot touch views
     * afterwards. Receivers are unregistered under the same host rule used to register them, and
     * the stored online status is set back to online.
     */
    override fun onDestroy() {
        super.onDestroy()
        cleanUpRun()
        disconnectSession()

        unregisterReceiver(mMessageReceiver)
        if (userType.equals("host"))
            unregisterReceiver(mMessageReceiverCallComplete)
        MyPreferenceStore.getPreference(this).putString(MyPreferenceStore.PREF_USER_ONLINE_STATUS, "online")
    }

    /**
     * Counts down second seconds, ticking once a second. onFinish hides both the sent-gift image
     * and the requested-gift banner, so counter(3) from either display hides both after three
     * seconds.
     */
    fun counter(second: Long) {
        val seconds = second * 1000

        yourCountDownTimer = object : CountDownTimer(seconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val hms = java.lang.String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60)
            }

            override fun onFinish() {
                findViewById<ImageView>(R.id.imgSentGift).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.llRequestedGift).setVisibility(View.GONE)
            }
        }.start()
    }

    /**
     * Registered only for hosts; any call-completed broadcast closes this screen.
     */
    private val mMessageReceiverCallComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }
    /**
     * With a gift_image URL, both sides see the image, with the message as a toast, for three
     * seconds. Without one, only non-hosts see the message in the requested-gift banner.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { // Get extra data included in the Intent
            var message = intent.getStringExtra("message")
            val amount = intent.getStringExtra("coin")
            var image = intent.getStringExtra("gift_image")
            if (image == null) {
                image = ""
            }
            if (!image.equals("")) {
                findViewById<ImageView>(R.id.imgSentGift).setVisibility(View.VISIBLE)
                Toast.makeText(this@NewOpenTok, message, Toast.LENGTH_SHORT).show()
                Picasso.get().load(image).into(findViewById<ImageView>(R.id.imgSentGift))
                counter(3)
            } else {
                if (!userType.equals("host")) {
                    findViewById<LinearLayout>(R.id.llRequestedGift).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.msgRequestGift).setText(message)
                    counter(3)
                }
            }
        }
    }


    private fun wsRequestGift() {

        val stringRequest = object : StringRequest(Method.POST, Const.URL_REQUEST_GIFT,
                Response.Listener<String?> { response ->   // response
                    if (response != null) {
                        try {
                            Log.e(LOG_TAG, response.toString())
                            val `object` = JSONObject(response)
                            var status = ""
                            var message = ""

                            if (`object`.has(Const.KEY_STATUS)) {
                                status = `object`.getString(Const.KEY_STATUS)
                            }
                            if (`object`.has(Const.KEY_MESSAGE)) {
                                message = `object`.getString(Const.KEY_MESSAGE)
                            }

                            if (status.equals(Const.KEY_SUCCESS)) {
                                Toast.makeText(this@NewOpenTok, "You requested gift", Toast.LENGTH_LONG).show()


                            } else if (status.equals(Const.KEY_FAILURE)) {
                                Toast.makeText(this@NewOpenTok, message, Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(this@NewOpenTok, "Something went wrong", Toast.LENGTH_LONG).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }, Response.ErrorListener { error ->
            Toast.makeText(this@NewOpenTok, error.message, Toast.LENGTH_LONG).show()

        }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                params["app_key"] = Const.AUTHENTICATION_TOKEN

                params[Const.KEY_USER_ID] = userID
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@NewOpenTok).getString(MyPreferenceStore.PREF_ID)
                Log.e("", "hostlist Params:${params - "app_key"}")
                return params
            }
        }
        AppController.instance?.addToRequestQueue(stringRequest)

    }

    /**
     * A back press with repeat count 0 only hides the chat panel and consumes the key, so a single
     * press never leaves the call. Only repeats of a held key reach the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.getRepeatCount() == 0) {
                findViewById<RelativeLayout>(R.id.rlChat).setVisibility(View.GONE)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRefresh() {

    }

    /**
     * Holds the parsed coin-plan response and is cleared before each request.
     */
    var arrayListBuyCoinsList: ArrayList<ResponseCoinPlanListDTO> = ArrayList<ResponseCoinPlanListDTO>()

    /*
           wsBuyCoins

       */
    private fun wsBuyCoinVideoCalls() {
        // Clearing first means a repeated open replaces the previous response rather than adding a
        // second entry.
        arrayListBuyCoinsList.clear()
        progress(1)
        val stringRequest = object : StringRequest(Method.POST, Const.URL_BUY_COINS,
                Response.Listener { response ->  // response
                    try {
                        progress(2)
                        if (response != null) {
                            Log.e(LOG_TAG, response.toString())
                            val `object` = JSONObject(response)
                            var status = ""
                            var message = ""

                            if (`object`.has(Const.KEY_STATUS)) {
                                status = `object`.getString(Const.KEY_STATUS)
                            }
                            if (`object`.has(Const.KEY_MESSAGE)) {
                                message = `object`.getString(Const.KEY_MESSAGE)
                            }

                            if (status.equals(Const.KEY_SUCCESS)) {
                                errorLayout("no", message, "")

                                val obj = ResponseCoinPlanListDTO()
                                val pojo = Gson().fromJson(response, ResponseCoinPlanListDTO::class.java)
                                arrayListBuyCoinsList.add(pojo)
                                setToBuyCoinsView(arrayListBuyCoinsList)

                            } else if (status.equals(Const.KEY_FAILURE)) {
                                errorLayout("server", message, "")

                            } else {
                                errorLayout("internal", "Try Again", "Retry")

                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            Toast.makeText(this@NewOpenTok, error.message, Toast.LENGTH_LONG).show()
            progress(2)

        }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@NewOpenTok).getString(MyPreferenceStore.PREF_ID)
                Log.e("", "hostlist Params:${params - "app_key"}")
                return params
            }
        }
        AppController.instance?.addToRequestQueue(stringRequest)

    }

    /**
     * Builds a new vertical adapter on each load and routes taps back to itemOnCLickBuyCoins.
     */
    private fun setToBuyCoinsView(arrayListBuyCoinsList: ArrayList<ResponseCoinPlanListDTO>) {
        findViewById<RecyclerView>(R.id.recycler_viewBuyCoins).setHasFixedSize(true)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this@NewOpenTok, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_viewBuyCoins).setLayoutManager(layoutManager)
        mAdapter = BuyCoinsVideoCallsListAdapter(this@NewOpenTok, arrayListBuyCoinsList)
        findViewById<RecyclerView>(R.id.recycler_viewBuyCoins).setAdapter(mAdapter)
        mAdapter.setClickListenerBuyCoins(this)

    }
    /*
    wsGifts
*/

    private fun wsGifts() {
        // Works like wsBuyCoinVideoCalls but for gifts: the panel opens before the request, and
        // the single parsed ResponseGiftListDTO goes to a grid.
        findViewById<LinearLayout>(R.id.llGifts).setVisibility(View.VISIBLE)
        arrayListDiscoverPeopleList.clear()
        progress(1)
        val stringRequest = object : StringRequest(Method.POST, Const.URL_GIFTS,
                Response.Listener { response ->  // response
                    try {
                        progress(2)
                        if (response != null) {
                            Log.e(LOG_TAG, response.toString())
                            val `object` = JSONObject(response)
                            var status = ""
                            var message = ""

                            if (`object`.has(Const.KEY_STATUS)) {
                                status = `object`.getString(Const.KEY_STATUS)
                            }
                            if (`object`.has(Const.KEY_MESSAGE)) {
                                message = `object`.getString(Const.KEY_MESSAGE)
                            }

                            if (status.equals(Const.KEY_SUCCESS)) {
                                errorLayout("no", message, "")

                                val obj = ResponseGiftListDTO()
                                val pogo = Gson().fromJson(response, ResponseGiftListDTO::class.java)
                                arrayListDiscoverPeopleList.add(pogo)
                                setToView(arrayListDiscoverPeopleList);
                            } else if (status.equals(Const.KEY_FAILURE)) {
                                errorLayout("server", message, "")

                            } else {
                                errorLayout("internal", "Try Again", "Retry")

                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            Toast.makeText(this@NewOpenTok, error.message, Toast.LENGTH_LONG).show()
            progress(2)

        }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@NewOpenTok).getString(MyPreferenceStore.PREF_ID)
                Log.e("", "hostlist Params:${params - "app_key"}")
                return params
            }
        }
        AppController.instance?.addToRequestQueue(stringRequest)

    }

    /**
     * Lays the gifts out in five columns and routes taps back to itemOnCLickArv.
     */
    private fun setToView(arrayListDiscoverPeopleList: ArrayList<ResponseGiftListDTO>) {

        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(this@NewOpenTok, 5)
        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(GridSpacingItemDecoration(5, 2, false))
        val mAdapter = GiftsListAdapter(this@NewOpenTok, arrayListDiscoverPeopleList);
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(mAdapter)
        mAdapter.setClickListenerArv(this)
    }

    /**
     * 1 shows the spinner and its overlay; any other value hides both.
     */
    fun progress(value: Int) {
        if (value == 1) {
            findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE)
        } else {
            findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
            findViewById<View>(R.id.layoutProgress).setVisibility(View.GONE)
        }
    }

    /**
     * layoutProgress doubles as the error panel. "server" shows the message with one icon.
     * "internal" shows another icon plus an action button labelled actionbutttonTxt. Any other
     * flag, such as the "no" passed on success, hides the panel.
     */
    fun errorLayout(flag: String, msg: String, actionbutttonTxt: String) {
        if (flag.equals("server")) {
            findViewById<TextView>(R.id.tvMsg).setText(msg)
            findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_no_device_added)

        } else if (flag.equals("internal")) {
            findViewById<TextView>(R.id.tvMsg).setText(msg)
            findViewById<ImageView>(R.id.imgError).setBackgroundResource(R.drawable.ic_server_error)
            findViewById<View>(R.id.layoutProgress).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvActionButtonError).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvActionButtonError).setText(actionbutttonTxt)
            findViewById<TextView>(R.id.tvActionButtonError).setOnClickListener {
            }
        } else {
            findViewById<View>(R.id.layoutProgress).setVisibility(View.GONE)
        }
    }

    /**
     * Confirms the order with the server using the payment id; the !! throws if checkout reports
     * success with a null id.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?) {

        wsOrderConfirm(razorpayPaymentID!!)
        try {
            Toast.makeText(this@NewOpenTok, "Payment Successful: " + razorpayPaymentID, Toast.LENGTH_SHORT).show();

        } catch (e: Exception) {
            Log.e(LOG_TAG, "Exception in onPaymentSuccess", e);
        }
    }

    override fun onPaymentError(errorCode: Int, response: String?) {

        try {
            Toast.makeText(this@NewOpenTok, "Payment failed: " + errorCode + " " + response, Toast.LENGTH_SHORT).show();
            Log.e(LOG_TAG, "Exception in onPaymentError" + errorCode + ", " + response)

        } catch (e: Exception) {
            Log.e(LOG_TAG, "Exception in onPaymentError", e);
        }
    }


    /**
     * Multiplies the amount by 100 to get currency subunits; for example, "49.5" gives 4950.0,
     * sent as a float. toFloat runs before the try, so a non-numeric amount throws out of the
     * method, while checkout failures inside the try are only logged.
     */
    fun startPayment(amount: String, name: String, des: String) {
        val amt=amount.toFloat()*100
        val activity: Activity = this
        val co = Checkout()

        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("description", des)
            options.put("currency", "INR")
            // amount in currency subunits
            options.put("amount", amt)
            co.open(activity, options)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Error in starting Razorpay Checkout", e)
        }
    }


    /*
        wsOrderConfirm
    */
    private fun wsOrderConfirm(razorpayPaymentID: String) {
        // Sends the stored amountPaid and itemId, with the payment id as both json_response and
        // txn_id. Only a success status is shown to the user.
        showProgress("Please wait..\nDo not press home or back button")
        val stringRequest = object : StringRequest(Method.POST, Const.URL_ORDER_CONFRIMATION,
                Response.Listener { response -> // response
                    try {
                        hideProgress()
                        if (response != null) {
                            Log.e(LOG_TAG, response.toString())
                            val `object` = JSONObject(response)
                            var status = ""
                            var message = ""

                            if (`object`.has(Const.KEY_STATUS)) {
                                status = `object`.getString(Const.KEY_STATUS)
                            }
                            if (`object`.has(Const.KEY_MESSAGE)) {
                                message = `object`.getString(Const.KEY_MESSAGE)
                            }

                            if (status.equals(Const.KEY_SUCCESS)) {
                                showToast(message)
                            } else if (status.equals(Const.KEY_FAILURE)) {
                            } else {
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            Toast.makeText(this@NewOpenTok, error.message, Toast.LENGTH_LONG).show()
            hideProgress()

        }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@NewOpenTok).getString(MyPreferenceStore.PREF_ID)
                params["amount"] = amountPaid
                params["item_id"] = itemId
                params["json_response"] = razorpayPaymentID
                params["txn_id"] = razorpayPaymentID
                params["status"] = "success"
                params["payment_gatway"] = "razorpay"

                return params
            }
        }

        val requestQueue = AppController.instance
        requestQueue?.addToRequestQueue(stringRequest)

    }


    /**
     * Reports the running call length under this screen's call id with status "false". The reply
     * is only logged, and a network error shows a toast.
     */
    private fun wsVideoCallStatus(callId: String, totalTime: String) {
        val stringRequest = object : StringRequest(Method.POST, Const.URL_SAVE_CALL_FOR_VERI,
                Response.Listener { response ->  // response
                    if (response != null) {
                        try {
                            Log.e(NewOpenTok.LOG_TAG, response.toString())
                            val `object` = JSONObject(response)
                            var status = ""
                            var message = ""

                            if (`object`.has(Const.KEY_STATUS)) {
                                status = `object`.getString(Const.KEY_STATUS)
                            }
                            if (`object`.has(Const.KEY_MESSAGE)) {
                                message = `object`.getString(Const.KEY_MESSAGE)
                            }
                            Log.e("video status ", message)

                            if (status.equals(Const.KEY_SUCCESS)) {
                            } else if (status.equals(Const.KEY_FAILURE)) {
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }, Response.ErrorListener { error ->
            Toast.makeText(this@NewOpenTok, error.message, Toast.LENGTH_LONG).show()
            hideProgress()

        }) {
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = MyPreferenceStore.getPreference(this@NewOpenTok).getString(MyPreferenceStore.PREF_ID)
                params["host_id"] = userID
                params["call_id"] = callId
                params["total_time"] = totalTime
                params["status"] = "false"

                return params
            }

        }
        AppController.instance?.addToRequestQueue(stringRequest)
    }


    companion object {
        /**
         * Simple class name, used as the log tag throughout the class.
         */
        val LOG_TAG = NewOpenTok::class.java.simpleName
        private const val RC_SETTINGS_SCREEN_PERM = 123
        private const val RC_VIDEO_APP_PERM = 124
    }
}
