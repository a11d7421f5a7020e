/*
 * Wraps a status string and the country entries; absent keys leave null.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ResponseCountryListDTO(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("country_list")
    val countryList: List<CountryListDTO>? = null
)
