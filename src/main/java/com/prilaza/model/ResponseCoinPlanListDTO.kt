/*
 * Wraps a status string and the coin plan entries; absent keys leave null.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponseCoinPlanListDTO(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("coin_plan_list")
    val coinPlanList: List<CoinPlanListDTO>? = null
)
