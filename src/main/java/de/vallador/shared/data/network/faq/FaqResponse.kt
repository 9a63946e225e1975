/*
 * Top-level FAQ payload whose items list is empty when absent.
 */
package de.vallador.shared.data.network.faq

import kotlinx.serialization.Serializable

@Serializable
data class FaqResponse(
	val items: List<Fields> = listOf()
)
