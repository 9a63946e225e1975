/*
 * Decoded entry body pairing a title string with its markdown; both keys required.
 */
package de.vallador.shared.data.network.faq

import kotlinx.serialization.Serializable

@Serializable
data class FieldsContent(
    val title: String,
    val markdown: Markdown
)
