/*
 * Serializable header styling whose three fields all default to null when absent from JSON.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.Serializable

@Serializable
data class HeaderMobileDTO(
    val logoAsset: String? = null,
    val backgroundAsset: String? = null,
    val backgroundColor: String? = null,
)
