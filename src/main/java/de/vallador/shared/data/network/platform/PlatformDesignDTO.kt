/*
 * Serializable record pairing an integer id with its design; decoding needs both fields present.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.Serializable

@Serializable
data class PlatformDesignDTO(
    val id: Int,
    val design: DesignDTO
)
