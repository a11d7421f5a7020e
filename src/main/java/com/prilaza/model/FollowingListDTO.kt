/*
 * Carries one following-list user entry parsed from JSON by Gson, with each key bound through
 * SerializedName. Every field, including counts, rates and flags, is a nullable String defaulting
 * to null, so callers must parse and null-check values themselves.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

/**
 * Only isFollow is a var, so it can change after parsing. The data-class hashCode includes it, so
 * changing it alters the hash of an instance already used as a map key or set member.
 */
data class FollowingListDTO(
    @SerializedName("is_verified"  )
    val isVerified  : String?= null,
    @SerializedName("id"           )
    val id          : String? = null,
    @SerializedName("is_follow"    )
    var isFollow    : String? = null,
    @SerializedName("user_type"    )
    val userType    : String? = null,
    @SerializedName("dob"          )
    val dob         : String? = null,
    @SerializedName("aboutMe"      )
    val aboutMe     : String? = null,
    @SerializedName("email"        )
    val email       : String? = null,
    @SerializedName("name"         )
    val name        : String? = null,
    @SerializedName("country"      )
    val country     : String? = null,
    @SerializedName("mob_num"      )
    val mobNum      : String? = null,
    @SerializedName("image"        )
    val image       : String? = null,
    @SerializedName("online_status")
    val onlineStatus: String? = null,
    @SerializedName("room_id")
    val roomId      : String? = null,
    @SerializedName("diomonds"     )
    val diomonds    : String? = null,
    @SerializedName("coin_rate"    )
    val coinRate    : String? = null
)
