/*
 * Gson target for one user entry; each key absent from the JSON leaves its field null.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

/**
 * Key roomId is camelCase unlike the others; age expects a JSON number, while totalCoins stays a
 * string.
 */
data class UserListDTO(

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("country")
	val country: String? = null,

	@field:SerializedName("image")
	val image: String? = null,

	@field:SerializedName("online_status")
	val onlineStatus: String? = null,

	@field:SerializedName("roomId")
	val roomId: String? = null,

	@field:SerializedName("age")
	val age: Int? = null,

	@field:SerializedName("total_coins")
	val totalCoins: String? = null
)
