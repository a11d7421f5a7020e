/*
 * Pairs a country name with its image, both read by Gson and null when missing.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class CountryListDTO (
    @SerializedName("country_name")
    val countryName: String? = null,

    @SerializedName("country_image")
    val countryImage: String? = null
)
