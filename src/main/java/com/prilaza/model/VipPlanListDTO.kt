/*
 * Gson target for one VIP plan; price, duration and order number stay strings, so callers convert
 * them.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class VipPlanListDTO(

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("order_number")
	val orderNumber: String? = null,

	@field:SerializedName("price")
	val price: String? = null,

	@field:SerializedName("duration")
	val duration: String? = null
)
