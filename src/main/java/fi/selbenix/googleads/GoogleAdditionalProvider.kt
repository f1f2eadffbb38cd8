/*
 * Sealed set of extra ad-provider configs. Amazon holds slot size and UUID mapped from JSON keys.
 */
package fi.selbenix.googleads

import com.google.gson.annotations.SerializedName

sealed interface GoogleAdditionalProvider {
    data class Amazon(
        @SerializedName("height") val height: Int,
        @SerializedName("slot_uuid") val slotUuid: String,
        @SerializedName("width") val width: Int
    ) : GoogleAdditionalProvider
}
