/*
 * Carries a token and a refresh token, the latter serialized under refresh_token.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Authorization(
    val token: String,
    @SerialName("refresh_token") val refreshToken: String
)
