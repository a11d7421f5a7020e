/*
 * Holds the Gson-decoded reply with a status and host payment records.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

/**
 * A missing "host_payment_list" key leaves hostPaymentList null, not empty.
 */
data class ResponseHostPaymentHistoryDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("host_payment_list")
	val hostPaymentList: List<HostPaymentListDTO>? = null
)
