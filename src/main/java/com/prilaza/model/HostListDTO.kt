/*
 * Carries one host-list JSON entry mapped by Gson through SerializedName keys, with every field
 * nullable and defaulting to null.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

/**
 * Only age is typed Int?, so Gson rejects a non-numeric age value instead of storing it. The JSON
 * key total_coin lands in totalCoins, while GiftListDTO names it totalCoin.
 */
data class HostListDTO(

    @SerializedName("id"           ) val id            : String? = null,
    @SerializedName("name"         ) val name          : String? = null,
    @SerializedName("country"      ) val country       : String? = null,
    @SerializedName("image"        ) val image         : String? = null,
    @SerializedName("online_status") val onlineStatus  : String? = null,
    @SerializedName("room_id"      ) val roomId        : String? = null,
    @SerializedName("age"          ) val age           : Int?    = null,
    @SerializedName("diomonds"     ) val diomonds      : String? = null,
    @SerializedName("total_coin"   ) val totalCoins    : String? = null

)
