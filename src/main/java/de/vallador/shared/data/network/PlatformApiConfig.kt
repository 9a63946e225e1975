package de.vallador.shared.data.network

import de.vallador.shared.config.BuildVariant
import de.vallador.shared.data.network.login.Authorization
import de.vallador.shared.data.network.login.RefreshTokenRequest
import io.github.aakira.napier.Napier
import io.ktor.client.call.body
import io.ktor.client.plugins.UserAgentConfig
import io.ktor.client.plugins.auth.AuthConfig
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.plugins.observer.ResponseObserverConfig
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.http.parseServerSetCookieHeader
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

// Plugin configs and request headers of the two PlatformApi clients.

fun ContentNegotiationConfig.unauthorizedContentNegotiationConfig() {
    json(Json { ignoreUnknownKeys = true; isLenient = true })
}

fun UserAgentConfig.unauthorizedUserAgentConfig(api: PlatformApi) {
    agent = api.getUserAgent()
}

fun LoggingConfig.unauthorizedLoggingConfig(api: PlatformApi) {
    logger = object : Logger {
        override fun log(message: String) = Napier.v(message, tag = "PlatformApi")
    }
    level = if (api.coreConfig.variant.buildVariant == BuildVariant.LIVE) LogLevel.NONE else LogLevel.INFO
}

fun ResponseObserverConfig.unauthorizedResponseObserverConfig(api: PlatformApi) {
    onResponse { Napier.d("PlatformApi ${it.call.request.url} -> ${it.status.value}") }
}

fun ContentNegotiationConfig.contentNegotiationConfig() = unauthorizedContentNegotiationConfig()

fun LoggingConfig.loggingConfig(api: PlatformApi) {
    unauthorizedLoggingConfig(api)
    sanitizeHeader { it == HttpHeaders.Authorization }
}

fun UserAgentConfig.userAgentConfig(api: PlatformApi) = unauthorizedUserAgentConfig(api)

fun ResponseObserverConfig.responseObserverConfig(api: PlatformApi) = unauthorizedResponseObserverConfig(api)

/**
 * Bearer tokens come from the stored login; on a 401 the refresh token is exchanged once for a new
 * pair, and a refused refresh hands over to [NetworkCoreHandler.onRefreshTokenFailed].
 */
fun AuthConfig.authConfig(api: PlatformApi, shouldRefreshToken: Boolean) {
    bearer {
        loadTokens {
            api.userPreference.loginToken?.let { BearerTokens(it, api.userPreference.refreshToken) }
        }
        refreshTokens {
            if (!shouldRefreshToken) return@refreshTokens null
            val response = api.refreshToken(RefreshTokenRequest(api.userPreference.refreshToken.orEmpty()))
            if (!response.status.isSuccess()) {
                api.networkCoreHandler.onRefreshTokenFailed()
                return@refreshTokens null
            }
            val authorization = response.body<Authorization>()
            api.userPreference.loginToken = authorization.token
            api.userPreference.refreshToken = authorization.refreshToken
            BearerTokens(authorization.token, authorization.refreshToken)
        }
    }
}

private fun PlatformApi.requestedWithHeader(headers: HeadersBuilder) {
    headers.append(Constants.X_REQUESTED_WITH_KEY, coreConfig.variant.apiConfig.xRequestedWithValue)
}

fun searchPlatformHeaders(headers: HeadersBuilder, api: PlatformApi) = api.requestedWithHeader(headers)
fun checkRedirectHeaders(headers: HeadersBuilder, api: PlatformApi) = api.requestedWithHeader(headers)
fun PlatformApi.loginHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)
fun PlatformApi.requestCookieHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)
fun PlatformApi.invalidateTokenHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)
fun PlatformApi.refreshTokenHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)
fun PlatformApi.platformCategoriesHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)
fun PlatformApi.teaserBrandsHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)
fun PlatformApi.platformDesignHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)
fun PlatformApi.platformTextsHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)
fun PlatformApi.platformInfoHeaders(headers: HeadersBuilder) = requestedWithHeader(headers)

/**
 * Sends the session cookie (name=value of the stored Set-Cookie) with the consent form.
 */
fun HttpRequestBuilder.acceptConsentRequest(cookie: String?) {
    cookie?.let { parseServerSetCookieHeader(it) }?.let { header(HttpHeaders.Cookie, "${it.name}=${it.value}") }
}
