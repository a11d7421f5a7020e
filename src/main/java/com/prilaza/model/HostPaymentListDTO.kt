/*
 * Carries one host payment record parsed from JSON by Gson. amount and paymentDate stay nullable
 * Strings, so callers convert them before summing or sorting.
 */
package com.prilaza.model

import com.google.gson.annotations.SerializedName

data class HostPaymentListDTO(  @SerializedName("host_payment_id") val hostPaymentId : String? = null,
                                @SerializedName("host_id"         ) val hostId        : String? = null,
                                @SerializedName("amount"          ) val amount        : String?    = null,
                                @SerializedName("payment_date"    ) val paymentDate   : String? = null)
