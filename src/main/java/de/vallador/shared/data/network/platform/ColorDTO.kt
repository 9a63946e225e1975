/*
 * Serializable color entry pairing a string id with a string value.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.Serializable

@Serializable
data class ColorDTO (
    val id: String,
    val value: String
)
