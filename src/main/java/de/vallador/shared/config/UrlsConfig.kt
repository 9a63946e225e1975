/*
 * Holds an optional API URL and platform domain; both default to null.
 */
package de.vallador.shared.config

data class UrlsConfig(
    val apiUrl: String? = null,
    val platformDomain: String? = null
)
