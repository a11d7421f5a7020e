/*
 * Wraps a status string and the follower entries; absent keys leave null.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponseFollowrsListDTO(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("followers_list")
    val followersList: List<FollowersListDTO>? = null
)
