/*
 * Holds the FaqContent entries decoded from the JSON array under key "content".
 */
package de.vallador.shared.data.network.faq

import kotlinx.serialization.Serializable

@Serializable
data class Markdown(
    val content: List<FaqContent>
)
