/*
 * The stored messages are loaded once, and every message shown later goes through show, which
 * stores it before appending it. That keeps the store and the list in the same order. Both server
 * calls go through post, which adds this account's id, the other's id and the app key. The first
 * successful list reply connects the session when no push named one.
 */
package com.prilaza.ui.activity.common_ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Session
import com.opentok.android.Stream
import com.prilaza.R
import com.prilaza.api.Const
import com.prilaza.app.AppController
import com.prilaza.tokbox.tokbox_message.message.SignalMessage
import com.prilaza.tokbox.tokbox_message.message.SignalMessageAdapter
import com.prilaza.ui.fragment.common_fragment.SqliteDBHelper
import com.prilaza.util.MyPreferenceStore
import com.squareup.picasso.Picasso

import org.json.JSONException
import org.json.JSONObject

/**
 * One-to-one chat with another person (extra userID). The messages are kept on this device; the
 * other's new ones come from the server, fetched on opening, on the "android.intent.Incoming_Message"
 * broadcast of a push and on a signal in the conversation's OpenTok session while both are open.
 */
class MessageChatActivity : AppCompatActivity(), Session.SessionListener, Session.SignalListener {

    companion object {
        /**
         * Static and shared across instances: true only between onResume and onPause.
         */
        private var alive = false

        /** Whether a chat screen is open now (a new message then needs no notification). */
        fun isMessageChatActivityAlive() = alive

        val LOG_TAG = MessageChatActivity::class.java.simpleName
        const val SIGNAL_TYPE = "new-message"
        private const val API_KEY = "YOUR_OPENTOK_API_KEY"
    }

    private var mSession: Session? = null
    private lateinit var mAdapter: SignalMessageAdapter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var dbHelper: SqliteDBHelper
    private lateinit var edtMessage: EditText
    /**
     * The stored id of this account, read in onCreate. Together with userID it keys the stored
     * conversation and every request.
     */
    private var id = ""
    private var userID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_chat)
        id = MyPreferenceStore.getPreference(this).getString(MyPreferenceStore.PREF_ID)
        userID = intent.getStringExtra("userID") ?: ""
        val image = intent.getStringExtra("image") ?: ""
        findViewById<TextView>(R.id.tvName).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tvOnlineStatus).text = intent.getStringExtra("onlineStatusForChat")
        if (image != "") {
            Picasso.get().load(image).error(R.drawable.bg_default_user).into(findViewById<ImageView>(R.id.imgUser))
        }
        edtMessage = findViewById(R.id.edtMessage)
        mRecyclerView = findViewById(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        dbHelper = SqliteDBHelper(this)
        // A copy of the stored list, since the adapter appends to the list it holds.
        mAdapter = SignalMessageAdapter(this, ArrayList(dbHelper.getData(id, userID)))
        mRecyclerView.adapter = mAdapter

        // A push names the conversation's session; otherwise the server's first answer does.
        val sessionId = intent.getStringExtra("session_id")
        // Without a push's session the session stays null until wsMessageList's reply connects it.
        if (sessionId != null) {
            connect(sessionId, intent.getStringExtra("token_id") ?: "")
        }
        findViewById<ImageView>(R.id.imgSendMessage).setOnClickListener {
            val text = edtMessage.text.toString().trim()
            // The text is trimmed, so whitespace-only input is refused.
            if (text == "") {
                Toast.makeText(this, "Please enter message", Toast.LENGTH_SHORT).show()
            } else {
                // The box is cleared only after the server accepts the message, so a failed send
                // keeps the text.
                wsSendMessage(text)
            }
        }
        // Fetches what arrived while the screen was closed.
        wsMessageList()
    }

    override fun onResume() {
        super.onResume()
        alive = true
        // Registered and unregistered in matching callbacks, so broadcasts reach this screen only
        // while it is in front.
        registerReceiver(mMessageReceiver, IntentFilter("android.intent.Incoming_Message"))
    }

    override fun onPause() {
        super.onPause()
        alive = false
        unregisterReceiver(mMessageReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call, since the session is null when it was never connected.
        mSession?.disconnect()
    }

    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            wsMessageList()
        }
    }

    private fun connect(sessionId: String, token: String) {
        // The token is given only at connect time.
        mSession = Session.Builder(this, API_KEY, sessionId).build()
        mSession!!.setSessionListener(this)
        mSession!!.setSignalListener(this)
        mSession!!.connect(token)
    }

    /** Keeps [message] on this device and shows it after the others. */
    private fun show(message: SignalMessage) {
        // The remote flag is stored as the text "true" or "false".
        dbHelper.insertNote(message.messageText, message.getmMessageDateTime(), message.isRemote.toString(), id, userID)
        mAdapter.add(message)
        mRecyclerView.scrollToPosition(mAdapter.itemCount - 1)
    }

    // The other's messages not fetched yet
    private fun wsMessageList() {
        // The map starts empty; getParams adds the ids and the app key when the request is sent.
        post(Const.URL_MESSAGE_LIST, HashMap()) { jsonObject ->
            val messages = jsonObject.getJSONArray("messages")
            for (i in 0 until messages.length()) {
                val message = messages.getJSONObject(i)
                show(SignalMessage(message.getString(Const.KEY_MESSAGE), message.getString("date_time"), true))
            }
            // Only the first successful reply without a session connects; later replies leave the
            // session alone.
            if (mSession == null) {
                connect(jsonObject.getString("session_id"), jsonObject.getString("token_id"))
            }
        }
    }

    private fun wsSendMessage(text: String) {
        post(Const.URL_SEND_MESSAGE, hashMapOf(Const.KEY_MESSAGE to text)) { jsonObject ->
            edtMessage.setText("")
            // The time shown is the one the server returns, not the device clock.
            show(SignalMessage(text, jsonObject.getString("date_time")))
            // An open chat of the other fetches it at once.
            mSession?.sendSignal(SIGNAL_TYPE, jsonObject.getString("message_id"))
        }
    }

    /** Posts [params] of this conversation to [url]; [onSuccess] gets a successful reply, any other's message is toasted. */
    private fun post(url: String, params: HashMap<String, String>, onSuccess: (JSONObject) -> Unit) {
        // An anonymous StringRequest subclass, needed to override getParams.
        val request = object : StringRequest(Request.Method.POST, url, Response.Listener { s ->
            try {
                val jsonObject = JSONObject(s)
                // optString gives "" when the status is missing, so such a reply is toasted rather
                // than passed on.
                if (jsonObject.optString(Const.KEY_STATUS) == Const.KEY_SUCCESS) {
                    onSuccess(jsonObject)
                } else {
                    Toast.makeText(this, jsonObject.optString(Const.KEY_MESSAGE), Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                // onSuccess runs inside this try. A missing key in its getString or getJSONArray
                // calls, or a reply that is not JSON, is only printed.
                e.printStackTrace()
            }
        }, Response.ErrorListener {
            Toast.makeText(this, "Could't connect to server, Please try after some time", Toast.LENGTH_SHORT).show()
        }) {
            override fun getParams(): Map<String, String> {
                // Writes into the caller's map and returns that same map.
                params["app_key"] = Const.AUTHENTICATION_TOKEN
                params[Const.KEY_ID] = id
                params[Const.KEY_USER_ID] = userID
                return params
            }
        }
        // Nothing is sent when AppController has no instance.
        AppController.getInstance()?.addToRequestQueue(request)
    }

    override fun onSignalReceived(session: Session, type: String?, data: String, connection: Connection) {
        // A signal from this device's own connection is skipped, so only the other party's send
        // triggers a fetch.
        if (type == SIGNAL_TYPE && connection != mSession?.connection) {
            wsMessageList()
        }
    }

    override fun onConnected(session: Session) {
        Log.e(LOG_TAG, "Connected to session " + session.sessionId)
    }

    override fun onDisconnected(session: Session) {}

    override fun onStreamReceived(session: Session, stream: Stream) {}

    override fun onStreamDropped(session: Session, stream: Stream) {}

    override fun onError(session: Session, opentokError: OpentokError) {
        Log.e(LOG_TAG, "Session error: " + opentokError.message)
    }
}
