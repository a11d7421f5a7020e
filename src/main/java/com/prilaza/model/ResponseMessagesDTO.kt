/*
 * Holds the Gson-decoded reply carrying a status and message list.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys leave these fields null.
 */
data class ResponseMessagesDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("messages")
	val messages: List<MessagesDTO>? = null
)
