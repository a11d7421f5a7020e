/*
 * Carries one gift-list JSON entry mapped by Gson. All six fields are nullable Strings defaulting
 * to null, so totalCoin and createdDate need parsing before any arithmetic or date use.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class GiftListDTO(
    @SerializedName("id"          ) val id          : String? = null,
    @SerializedName("order_number") val orderNumber : String? = null,
    @SerializedName("total_coin"  ) val totalCoin   : String?    = null,
    @SerializedName("image"       ) val image       : String?    = null,
    @SerializedName("status"      ) val status      : String? = null,
    @SerializedName("created_date") val createdDate : String? = null
)
