/*
 * Serializable design data holding CSS text, a header asset string, and nested mobile-header and
 * color objects.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.Serializable

@Serializable
data class DesignDTO(
    val css : String,
    val headerAsset : String,
    val headerMobile : HeaderMobileDTO,
    val colors : PlatformColorsDTO
)
