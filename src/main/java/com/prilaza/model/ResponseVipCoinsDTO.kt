/*
 * Gson target for a VIP plan reply: status text plus a nullable plan list.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponseVipCoinsDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("vip_plan_list")
	val vipPlanList: List<VipPlanListDTO>? = null
)
