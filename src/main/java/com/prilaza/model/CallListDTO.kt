/*
 * Holds one call-list entry that Gson reads from JSON; each @SerializedName maps a snake_case key
 * to a nullable String property that stays null when the key is absent.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class CallListDTO (
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("user_id")
    val userId: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("country")
    val country: String? = null,

    @SerializedName("image")
    val image: String? = null,

    @SerializedName("call_log_id")
    val callLogId: String? = null,

    @SerializedName("date_time")
    val dateTime: String? = null
)
