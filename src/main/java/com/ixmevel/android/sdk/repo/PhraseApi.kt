/*
 * Builds a query of device and update details and sends a conditional GET. The outcome maps to a
 * PhraseApiResult: 304 gives NotModified; 200 writes the body to the disk cache and gives Data
 * with the ETag as version; any other status or any exception gives Error. No exception leaves
 * fetchLocale.
 */
package com.ixmevel.android.sdk.repo

import com.ixmevel.android.sdk.LocaleBundle
import com.ixmevel.android.sdk.Phrase
import com.ixmevel.android.sdk.PhraseLog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Fetches the translations of a locale from `<Phrase.apiUrl>/<distribution>/<environment>/<locale>`
 * into the disk cache. The version is the response's ETag; sending the version the client has as
 * If-None-Match lets the server answer 304 Not Modified.
 */
internal class PhraseApi(
    private val distribution: String,
    private val environment: String,
    private val diskCache: PhraseDiskCache
) {
    fun fetchLocale(
        lBundle: LocaleBundle,
        uniqueID: String,
        sdkVersion: String,
        lastUpdate: Long,
        lastVersion: String?,
        appVersion: String?,
        timeout: Int?
    ): PhraseApiResult = runCatching {
        // Pairs with a null value are dropped before encoding, so a missing app version leaves out
        // the whole app_version pair. Values are URL-encoded as UTF-8; keys are written as they
        // are.
        val query = listOf(
            "unique_identifier" to uniqueID,
            "sdk_version" to sdkVersion,
            "last_update" to lastUpdate.toString(),
            "app_version" to appVersion
        ).filter { it.second != null }
            .joinToString("&") { (key, value) -> "$key=${URLEncoder.encode(value, "UTF-8")}" }
        val url = URL("${Phrase.apiUrl}/$distribution/$environment/${lBundle.localeCode}?$query")
        PhraseLog.d("Fetching translations: $url")
        val connection = url.openConnection() as HttpURLConnection
        try {
            timeout?.let {
                connection.connectTimeout = it
                connection.readTimeout = it
            }
            // Versions are kept without quotes (see the trim below) and quoted again here; for
            // example, version abc is sent as "abc".
            lastVersion?.let { connection.setRequestProperty("If-None-Match", "\"$it\"") }
            when (connection.responseCode) {
                HttpURLConnection.HTTP_NOT_MODIFIED -> PhraseApiResult.NotModified
                HttpURLConnection.HTTP_OK -> {
                    // If the ETag header is missing, getHeaderField gives null and trim throws.
                    // runCatching turns that into Error before anything is cached.
                    val version = connection.getHeaderField("ETag").trim('"')
                    connection.inputStream.use { diskCache.put(lBundle, it) }
                    PhraseApiResult.Data(version)
                }
                else -> {
                    PhraseLog.i("Fetching translations failed: HTTP ${connection.responseCode}")
                    PhraseApiResult.Error
                }
            }
        } finally {
            // Runs on every path, including when reading the body or writing the cache throws.
            connection.disconnect()
        }
    }.getOrElse {
        PhraseLog.e("Fetching translations failed", it)
        PhraseApiResult.Error
    }
}
