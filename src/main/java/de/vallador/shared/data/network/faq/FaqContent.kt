/*
 * Recursive node for FAQ JSON: each node may hold text and child nodes.
 */
package de.vallador.shared.data.network.faq

import kotlinx.serialization.Serializable

@Serializable
data class FaqContent(
	val nodeType: String,
	val value: String? = null,
	val content: List<FaqContent>? = null
)
