/*
 * Holds one decoded platform record; none of the five fields has a default, so every JSON key must
 * be present.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.Serializable

@Serializable
data class PlatformResponse (
    val platformName :String,
    val platformId :String,
    val platformUrl: String,
    val platformType :String,
    val name: String
)
