/*
 * Deserializes a recursive category tree whose nodes nest their subcategories; snake_case JSON
 * keys map to properties.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and uri must appear in the JSON.
 */
@Serializable
data class PlatformCategoryDTO(
    val id: Int,
    val name: String? = null,
    @SerialName("name_tracking") val nameTracking: String? = null,
    @SerialName("sub_categories") val subCategories: List<PlatformCategoryDTO> = emptyList(),
    val uri: String,
    @SerialName("offers_count") val offersCount: Int = 0,
)
