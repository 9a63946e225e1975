/*
 * Gson model for a location, with each field mapped to a JSON key of the same name. Any value left
 * out at construction is 0.0, which looks the same as a real zero reading.
 */
package de.vallador.app.ui.utils.model

import com.google.gson.annotations.SerializedName

data class JsonLocation(
    @SerializedName("latitude") val latitude: Double = 0.0,
    @SerializedName("longitude") val longitude: Double = 0.0,
    @SerializedName("altitude") val altitude: Double = 0.0,
    @SerializedName("horizontalAccuracy") val horizontalAccuracy: Double = 0.0,
    @SerializedName("speed") val speed: Double = 0.0,
    @SerializedName("direction") val direction: Double = 0.0
)
