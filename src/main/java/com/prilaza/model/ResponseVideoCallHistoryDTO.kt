/*
 * Gson target for a call-history reply; any key absent from the JSON stays null.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponseVideoCallHistoryDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("call_list")
	val callList: List<CallListDTO>? = null
)
