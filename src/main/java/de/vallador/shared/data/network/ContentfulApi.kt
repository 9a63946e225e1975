/*
 * Fetches FAQ entries over HTTP with a Ktor client and decodes the JSON body into FaqResponse. The
 * app's language code is sent as the locale query parameter.
 */
package de.vallador.shared.data.network

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.config.NativeAppHandler
import de.vallador.shared.data.network.faq.FaqResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

private const val BASE_URL = "https://cdn.contentful.com/spaces/SPACE_ID_PLACEHOLDER/environments/master/entries"

/**
 * FAQ entries from the CMS in the app's language; any failure gives an empty response.
 */
class ContentfulApi(
    private val coreConfig: CoreConfig,
    private val nativeAppHandler: NativeAppHandler,
) {
    private val client = HttpClient {
        // Fields in the response that FaqResponse doesn't declare are ignored instead of failing
        // decoding.
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }

    suspend fun fetchFAQ(): FaqResponse {
        return try {
            client.get(BASE_URL) { parameter("locale", nativeAppHandler.languageCode) }.body()
        } catch (e: Exception) {
            // Only the exception's cause is printed, so this shows "null" for an exception that
            // has no cause.
            println("ContentfulApi exception ${e.cause}")
            FaqResponse()
        }
    }
}
