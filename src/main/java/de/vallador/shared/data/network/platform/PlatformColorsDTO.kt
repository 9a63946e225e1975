/*
 * Serializable color payload in which general defaults to empty when absent and cta is required.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.Serializable

@Serializable
data class PlatformColorsDTO(
    val general: List<ColorDTO> = emptyList(),
    val cta: String,
)
