/*
 * Holds an image reference and its id, as parsed from JSON.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class ImageListDTO(
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("image_id")
    val imageID: String? = null
)
