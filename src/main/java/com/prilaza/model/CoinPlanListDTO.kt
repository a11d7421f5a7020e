/*
 * Holds one coin plan read by Gson from JSON, with each snake_case key mapped to a nullable String
 * that is null when absent.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

/**
 * totalCoin and price are strings, so sums or comparisons need parsing first.
 */
data class CoinPlanListDTO (
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("order_number")
    val orderNumber: String? = null,

    @SerializedName("total_coin")
    val totalCoin: String? = null,

    @SerializedName("coin_image")
    val coinImage: String? = null,

    @SerializedName("price")
    val price: String? = null,

    @SerializedName("offer_image")
    val offerImage: String? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("created_date")
    val createdDate: String? = null
)
