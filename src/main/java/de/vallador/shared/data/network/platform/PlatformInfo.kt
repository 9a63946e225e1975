/*
 * Describes one platform as decoded from JSON by kotlinx.serialization.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys like short_name; no property has a default, so decoding fails if
 * any key is missing.
 */
@Serializable
data class PlatformInfo(val id: Int, val name: String, @SerialName("short_name") val shortName: String, val language: String, val country: String, @SerialName("domain_address") val domainAddress: DomainAddress, val languages: List<String>, @SerialName("show_disclaimer") val showDisclaimer: Boolean)
