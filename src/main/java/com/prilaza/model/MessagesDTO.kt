/*
 * Carries one message summary from JSON; every field, even the unread count, arrives as a nullable
 * string.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class MessagesDTO(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("host_id")
    val hostId: String? = null,
    @SerializedName("message_from")
    val messageFrom: String? = null,
    @SerializedName("chat_message")
    val chatMessage: String? = null,
    @SerializedName("date_time")
    val dateTime: String? = null,
    @SerializedName("unread_count")
    val unreadCount: String? = null
)
