/*
 * Groups the backend environment, xRequestedWithValue and an optional UrlsConfig that defaults to
 * null.
 */
package de.vallador.shared.config

data class ApiConfig(
    val backendEnvironment: BackendEnvironment,
    val xRequestedWithValue: String,
    val urlsConfig: UrlsConfig? = null
)
