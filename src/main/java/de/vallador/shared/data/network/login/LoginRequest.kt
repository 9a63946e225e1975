/*
 * Serializes a username, password and platform URL, writing the URL under the platform_url key.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String,
    @SerialName("platform_url") val platformUrl: String
)
