package de.vallador.shared

import kotlinx.serialization.json.Json
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Reads the claims of a JWT without checking its signature; null when the token is malformed.
 */
class JwtParser {
    private val json = Json { ignoreUnknownKeys = true }

    @OptIn(ExperimentalEncodingApi::class)
    fun getPayload(token: String): JwtTokenData? = try {
        val payload = token.split(".")[1]
        val decoded = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL).decode(payload)
        json.decodeFromString<JwtTokenData>(decoded.decodeToString())
    } catch (e: Exception) {
        null
    }
}
