/*
 * Gson target for a user-list reply; status and verification flag arrive as strings, not booleans.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponseUserListDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("is_verified")
	val isVerified: String? = null,

	@field:SerializedName("user_list")
	val userList: List<UserListDTO>? = null
)
