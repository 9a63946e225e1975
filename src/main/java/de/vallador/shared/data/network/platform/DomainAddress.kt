/*
 * Serializable address stored as three separate required strings: subdomain, domain and tld.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.Serializable

@Serializable
data class DomainAddress(
    val subdomain : String,
    val domain : String,
    val tld : String
)
