/*
 * Holds one user profile decoded by Gson from a single JSON object, with status, identity,
 * contact, counters and images as flat fields.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponseMyProfileDTO(

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("is_verified")
	val isVerified: String? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("user_type")
	val userType: String? = null,

	@field:SerializedName("dob")
	val dob: String? = null,

	@field:SerializedName("aboutMe")
	val aboutMe: String? = null,

	@field:SerializedName("email")
	val email: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("country")
	val country: String? = null,

	@field:SerializedName("mob_num")
	val mobNum: String? = null,

	@field:SerializedName("image")
	val image: String? = null,

	@field:SerializedName("online_status")
	val onlineStatus: String? = null,

	@field:SerializedName("room_id")
	val roomId: String? = null,

	@field:SerializedName("age")
	val age: Int? = null,

	@field:SerializedName("diomonds")
	val diomonds: String? = null,

	@field:SerializedName("coin_rate")
	val coinRate: String? = null,

	@field:SerializedName("total_following")
	val totalFollowing: Int? = null,

	@field:SerializedName("total_followers")
	val totalFollowers: Int? = null,

	@field:SerializedName("total_coin")
	val totalCoin: String? = null,

	@field:SerializedName("image_list")
	val imageList: List<ImageListDTO>? = null
)
