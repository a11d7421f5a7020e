/*
 * Wraps a status string and the following entries; absent keys leave null.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponseFollowingListDTO(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("following_list")
    val followingList: List<FollowingListDTO>? = null
)
