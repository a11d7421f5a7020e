package com.prilaza.ui.activity.common_ui

import androidx.appcompat.app.AppCompatActivity

/** One-to-one chat with another person. */
class MessageChatActivity : AppCompatActivity() {

    companion object {
        private var alive = false

        /** Whether a chat screen is open now (a new message then needs no notification). */
        fun isMessageChatActivityAlive() = alive
    }
}
