/*
 * Holds a JWT's "iat" and "exp" claims in seconds; missing claims deserialize to null.
 */
package de.vallador.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JwtTokenData(
    @SerialName("iat")
    val creationTimestampSecondsGMT: Long? = null,
    @SerialName("exp")
    val expirationTimestampSecondsGMT: Long? = null
)
