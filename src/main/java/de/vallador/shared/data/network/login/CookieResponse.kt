/*
 * Maps a JSON field named Set-Cookie onto the cookie string property.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CookieResponse(
    @SerialName("Set-Cookie") val cookie: String
)
