/*
 * Maps one payment record from JSON, with amount, coin and status left as nullable strings that
 * stay null when their key is missing.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class PaymentListDTO(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("coin")
    val coin: String? = null,
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("json_response")
    val jsonResponse: String? = null,
    @SerializedName("txn_id")
    val txnId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("payment_gatway")
    val paymentGatway: String? = null,
    @SerializedName("created_date")
    val createdDate: String? = null
)
