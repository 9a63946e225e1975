/*
 * Wraps the app's HTTP calls to the platform backend in Ktor: platform search, a redirect check,
 * login, cookie exchange, token invalidation and refresh, consent submission, and fetching
 * platform categories, brands, design, texts and info. Two kinds of client are used. One
 * long-lived client without Auth is shared by the unauthenticated calls. The others carry Auth,
 * are built anew by getKtorHttpClientInstance for each call and are closed through use after their
 * single request. Request URLs start from coreConfig's apiUrl, while the stored refresh token,
 * cookie and platform data come from userPreference; most methods print exceptions and fall back
 * to an empty list, null or false.
 */
package de.vallador.shared.data.network

import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.network.login.Authorization
import de.vallador.shared.data.network.login.CookieResponse
import de.vallador.shared.data.network.login.LoginRequest
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.network.login.PlatformText
import de.vallador.shared.data.network.login.RefreshTokenRequest
import de.vallador.shared.data.network.platform.BrandDTO
import de.vallador.shared.data.network.platform.PlatformCategoryDTO
import de.vallador.shared.data.network.platform.PlatformDesignDTO
import de.vallador.shared.data.network.platform.PlatformInfo
import de.vallador.shared.data.network.platform.PlatformUrlRequest
import de.vallador.shared.data.preferences.user.UserPreference

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.content.TextContent
import io.ktor.client.request.HttpSendPipeline

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The three collaborators are internal so that code in the same module, such as the config helpers
 * that receive this@PlatformApi, can read the config, user preferences and handler.
 */
class PlatformApi(
    internal val userPreference: UserPreference,
    internal val coreConfig: CoreConfig,
    internal val networkCoreHandler: NetworkCoreHandler,
) {

    // Ktor
    private val unauthorizedKtorHttpClient: HttpClient = HttpClient() {
        // Redirects are not followed, so checkRedirect sees the raw 302 itself and acceptConsent
        // can count a 302 as success instead of receiving the redirect target's status.
        followRedirects = false
        install(ContentNegotiation) { unauthorizedContentNegotiationConfig() }
        install(UserAgent) { unauthorizedUserAgentConfig(this@PlatformApi) }
        install(Logging) { unauthorizedLoggingConfig(this@PlatformApi) }
        install(ResponseObserver) { unauthorizedResponseObserverConfig(this@PlatformApi) }
    }

    /**
     * Returns a new client on each call, and each caller closes it with use after one request.
     * shouldRefreshToken is forwarded to authConfig, and refreshToken is the only caller here that
     * passes false.
     */
    private fun getKtorHttpClientInstance(shouldRefreshToken: Boolean = true): HttpClient = HttpClient() {
        install(ContentNegotiation) { contentNegotiationConfig() }
        install(Logging) { loggingConfig(this@PlatformApi) }
        install(UserAgent) { userAgentConfig(this@PlatformApi) }
        install(Auth) { authConfig(this@PlatformApi, shouldRefreshToken) }
        install(ResponseObserver) { responseObserverConfig(this@PlatformApi) }
    }

    /**
     * Builds the agent from config values: for a hypothetical country codeName "xx", os code
     * "ios", versionCode 120 and BETA, the result is "cbxx-ios-build-120b".
     */
    internal fun getUserAgent(): String {
        val countryCode = coreConfig.variant.country.codeName
        val os = coreConfig.operatingSystem.code
        val versionCode = coreConfig.versionCode
        // The when is exhaustive over BuildVariant, so adding a variant will not compile until it
        // gets a letter here.
        val buildFlavour = when (coreConfig.variant.buildVariant) {
            BuildVariant.ALPHA -> "a"
            BuildVariant.BETA -> "b"
            BuildVariant.LIVE -> "p"
        }
        return "cb${countryCode}-${os}-build-$versionCode$buildFlavour"
    }

    suspend fun searchPlatform(query: String): List<PlatformData> {
        return try {
            val parameters = listOf("api", "platform", "find")
            val url = URLBuilder(
                protocol = URLProtocol.HTTPS,
                host = coreConfig.variant.apiConfig.urlsConfig?.apiUrl?.replace("https://", "") ?: "",
                pathSegments = parameters,
                parameters = Parameters.build { append("term", query) }
            ).buildString()
            println(url)
            // The body is decoded straight into the list, so a decoding failure lands in the catch
            // and yields an empty list.
            return unauthorizedKtorHttpClient.request {
                url(url)
                headers { searchPlatformHeaders(this, this@PlatformApi) }
                method = HttpMethod.Get
            }.body()
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause} query = $query")
            emptyList()
        }
    }

    suspend fun checkRedirect(platformData: PlatformData): Boolean {
        return try {
            val url = "${platformData.urlWithProtocol}/login"
            println(url)
            val response = unauthorizedKtorHttpClient.request {
                url(url)
                headers { checkRedirectHeaders(this, this@PlatformApi) }
                method = HttpMethod.Get
            }
            // Only 302 Found counts as a redirect; 301, 303, 307 and any other status give false.
            when (response.status) {
                HttpStatusCode.Found -> true
                else -> false
            }
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause} checkRedirect = $platformData")
            false
        }
    }

    suspend fun login(data: LoginRequest?): Authorization? {
        return try {
            val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val url = "$baseUrl/api/login"
            val response = unauthorizedKtorHttpClient.request {
                url(url)
                headers { loginHeaders(this) }
                contentType(ContentType.Application.Json)
                setBody(data)
                method = HttpMethod.Post
            }
            // An exact 200 is required here, so another 2xx status such as 201 or 204 also returns
            // null.
            if (response.status.value != HttpStatusCode.OK.value) {
                println("Login unable to get token from login response code ${response.status.value}")
                return null
            }
            return response.body<Authorization?>()
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause}")
            null
        }
    }

    suspend fun requestCookie(refreshTokenRequest: RefreshTokenRequest?): String? {
        return try {
            // A fresh client is built on every call and closed after its request, so the
            // interceptor added below stays attached to this one request only.
            val client = getKtorHttpClientInstance()
            // The interceptor runs in the Before phase, after the builder below has set its body,
            // and replaces that body with a RefreshTokenRequest serialized from the stored refresh
            // token, using an empty string when none is stored. The refreshTokenRequest argument
            // therefore only stays as the body if this serialization throws, because the inner
            // catch leaves the body untouched.
            client.sendPipeline.intercept(HttpSendPipeline.Before) {
                try {
                    val refreshToken = userPreference.refreshToken
                    val serialize = Json.encodeToString(RefreshTokenRequest(refreshToken.orEmpty()))
                    println("PlatformApi requestCookie success")
                    val newBody = TextContent(serialize, ContentType.Application.Json)
                    context.setBody(newBody)
                } catch (e: Exception) {
                    println("PlatformApi requestCookie exception ${e.cause}")
                }
            }
            val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val url = "$baseUrl/api/web-cookie"
            // use closes this per-call client once the request returns, which is also when the
            // interceptor above goes away.
            val response = client.use { it.request {
                url(url)
                headers { requestCookieHeaders(this) }
                contentType(ContentType.Application.Json)
                setBody(refreshTokenRequest)
                method = HttpMethod.Post
            } }
            val cookieResponse = response.body<CookieResponse>()
            println("PlatformApi cookie received")
            // Only the cookie field of the decoded CookieResponse is returned, and any failure in
            // the request or decoding gives null.
            return cookieResponse.cookie
        } catch (e: Exception) {
            println("PlatformApi exception ${e.cause}")
            null
        }
    }

    suspend fun invalidateToken(data: RefreshTokenRequest?): Boolean {
        return try {
            val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val client = getKtorHttpClientInstance()
            val url = "$baseUrl/api/token/invalidate"
            val response = client.use { it.request {
                url(url)
                headers { invalidateTokenHeaders(this) }
                contentType(ContentType.Application.Json)
                setBody(data)
                method = HttpMethod.Post
            } }
            println("Invalidate token response code ${response.status.value}")
            // Any 2xx status counts as a successful invalidation.
            return response.status.isSuccess()
        } catch (e: Exception) {
            println("Invalidate token exception ${e.cause}")
            false
        }
    }

    /**
     * Unlike the other methods, this has no try, so network and client errors reach the caller,
     * who receives the raw response and must check its status.
     */
    internal suspend fun refreshToken(data: RefreshTokenRequest?): HttpResponse {
        val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
        // false is passed as shouldRefreshToken for authConfig; every other call to
        // getKtorHttpClientInstance uses the default true.
        val client = getKtorHttpClientInstance(false)
        val url = "$baseUrl/api/token/refresh"
        return client.use { it.request {
            url(url)
            headers { refreshTokenHeaders(this) }
            contentType(ContentType.Application.Json)
            setBody(data)
            method = HttpMethod.Post
        } }
    }

    suspend fun getPlatformCategories(): List<PlatformCategoryDTO> {
        return try {
            val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val client = getKtorHttpClientInstance()
            val url = "$baseUrl/api/platform/categories"
            val response = client.use { it.request {
                url(url)
                headers { platformCategoriesHeaders(this) }
                method = HttpMethod.Get
            } }
            // Any non-2xx status gives an empty list, so callers cannot tell an error apart from a
            // platform that has no categories.
            if (!response.status.isSuccess()) {
                println("getPlatformCategories response code ${response.status.value}")
                return emptyList()
            }
            response.body<List<PlatformCategoryDTO>>()
        } catch (e: Exception) {
            println("getPlatformCategories exception ${e.cause}")
            emptyList()
        }
    }

    /**
     * The cookie is read before the try, so an exception from reading the stored cookie is not
     * caught here and reaches the caller.
     */
    suspend fun acceptConsent(cookieToConsent: String? = null): Boolean {
        val cookie = cookieToConsent ?: userPreference.cookie
        return try {
            // The consent form is posted to the root of the stored platform's URL, not to the API
            // base URL.
            val url = "${userPreference.platformData?.urlWithProtocol}/"
            // submitForm sends disclaimerAccept=1 as a form-encoded body, and acceptConsentRequest
            // applies the chosen cookie to the request.
            val response = unauthorizedKtorHttpClient.submitForm(
                url = url,
                formParameters = Parameters.build { append("disclaimerAccept", "1") }
            ) {
                acceptConsentRequest(cookie)
            }

            // The shared client does not follow redirects, so a 302 reply to the form post is
            // accepted alongside any 2xx status.
            response.status.isSuccess() || response.status == HttpStatusCode.Found
        } catch (e: Exception) {
            println("acceptConsent exception ${e.cause}")
            false
        }
    }

    suspend fun requestTeaserBrands(): List<BrandDTO> {
        return try {
            val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val url = "$baseUrl/api/platform/teaser-brands"
            val response = unauthorizedKtorHttpClient.request {
                url(url)
                headers { teaserBrandsHeaders(this) }
                contentType(ContentType.Application.Json)
                // The platform URL is read from the stored platform data when the request is
                // built, and it is sent as an empty string when no platform is stored.
                val platformUrl = userPreference.platformData?.url ?: ""
                setBody(PlatformUrlRequest(platformUrl))
                method = HttpMethod.Post
            }
            // As in login, only an exact 200 is decoded; any other status gives an empty list.
            if (response.status.value != HttpStatusCode.OK.value) {
                println("requestTeaserBrands response code ${response.status.value}")
                return emptyList()
            }
            response.body<List<BrandDTO>>()
        } catch (e: Exception) {
            println("requestTeaserBrands exception ${e.cause}")
            emptyList()
        }
    }

    suspend fun requestPlatformDesign(): PlatformDesignDTO? {
        return try {
            val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val url = "$baseUrl/api/platform/design"
            val response = unauthorizedKtorHttpClient.request {
                url(url)
                headers { platformDesignHeaders(this) }
                contentType(ContentType.Application.Json)
                // The request follows the same pattern as requestTeaserBrands: the stored platform
                // URL, or an empty string, goes in the body.
                val platformUrl = userPreference.platformData?.url ?: ""
                setBody(PlatformUrlRequest(platformUrl))
                method = HttpMethod.Post
            }
            // Only an exact 200 is decoded; any other status, or a failed decode caught below,
            // gives null.
            if (response.status.value != HttpStatusCode.OK.value) {
                println("requestPlatformDesign response code ${response.status.value}")
                return null
            }
            response.body<PlatformDesignDTO?>()
        } catch (e: Exception) {
            println("requestPlatformDesign exception ${e.cause}")
            null
        }
    }

    suspend fun requestPlatformTexts(): Map<String, PlatformText>? {
        return try {
            val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val url = "$baseUrl/api/platform/texts"
            val response = unauthorizedKtorHttpClient.request {
                url(url)
                headers { platformTextsHeaders(this) }
                contentType(ContentType.Application.Json)
                // Texts are requested for the stored platform, with an empty string when no
                // platform is stored.
                val platformUrl = userPreference.platformData?.url ?: ""
                setBody(PlatformUrlRequest(platformUrl))
                method = HttpMethod.Post
            }
            if (response.status.value != HttpStatusCode.OK.value) {
                println("requestPlatformTexts response code ${response.status.value}")
                return null
            }
            // The body decodes as a map from string keys to PlatformText, and any other status
            // before this or a thrown error gives null.
            response.body<Map<String, PlatformText>?>()
        } catch (e: Exception) {
            println("requestPlatformTexts exception ${e.cause}")
            null
        }
    }

    /**
     * The platform URL comes from the argument instead of userPreference, so this can be called
     * before any platform is stored.
     */
    suspend fun requestPlatformInfo(platformUrl: String): PlatformInfo? {
        return try {
            val baseUrl: String? = coreConfig.variant.apiConfig.urlsConfig?.apiUrl
            val url = "$baseUrl/api/platform/info"
            val response = unauthorizedKtorHttpClient.request {
                url(url)
                headers { platformInfoHeaders(this) }
                contentType(ContentType.Application.Json)
                setBody(PlatformUrlRequest(platformUrl))
                method = HttpMethod.Post
            }
            // Unlike design and texts, any 2xx status is accepted here, not only 200.
            if (!response.status.isSuccess()) {
                println("requestPlatformInfo response code ${response.status.value}")
                return null
            }
            response.body<PlatformInfo?>()
        } catch (e: Exception) {
            println("requestPlatformInfo exception ${e.cause}")
            null
        }
    }
}
