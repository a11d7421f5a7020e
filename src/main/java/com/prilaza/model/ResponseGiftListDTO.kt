/*
 * Holds the Gson-decoded reply carrying a status and a gift list.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys leave these fields null.
 */
data class ResponseGiftListDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("gift_list")
	val giftList: List<GiftListDTO>? = null
)
