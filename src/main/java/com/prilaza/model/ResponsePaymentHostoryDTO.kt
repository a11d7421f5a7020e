/*
 * Gson target for a payment-history reply: a status string plus nullable payment entries.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponsePaymentHostoryDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("payment_list")
	val paymentList: List<PaymentListDTO>? = null
)
