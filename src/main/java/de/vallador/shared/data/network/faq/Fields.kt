/*
 * Serializable wrapper that reads the JSON object under key "fields" into fieldContent.
 */
package de.vallador.shared.data.network.faq

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Fields(
    @SerialName("fields")
    val fieldContent: FieldsContent
)
