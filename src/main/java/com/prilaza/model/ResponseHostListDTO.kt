/*
 * Holds the Gson-decoded reply carrying a status and a host list.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys leave these fields null.
 */
data class ResponseHostListDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("host_list")
	val hostList: List<HostListDTO>? = null
)
