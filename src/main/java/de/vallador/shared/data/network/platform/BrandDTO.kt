/*
 * Serializable brand record with a label and a logo URL read from public_logo_url.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BrandDTO(
    @SerialName("public_logo_url") val publicLogoUrl: String,
    val label: String
)
