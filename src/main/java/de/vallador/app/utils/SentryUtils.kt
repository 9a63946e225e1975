/*
 * Sentry extensions that set the platform name and URL tags. A null name becomes an empty tag. The
 * URL tag gets the URL when Patterns.WEB_URL matches it, INVALID_URL when it does not, and
 * UNDEFINED for null or empty input.
 */
package de.vallador.app.utils

import android.util.Patterns
import de.smf.setup.SmfSentry

private const val platformUrlTagKey = "userPlatformUrl"
private const val platformNameTagKey = "userPlatformName"
private const val invalid = "INVALID_URL"
private const val undefined = "UNDEFINED"

fun SmfSentry.setPlatformNameTag(value: String?) =
    setTag(platformNameTagKey, value.orEmpty())

fun SmfSentry.setPlatformUrlTag(value: String?) = value.takeIf { !value.isNullOrEmpty() }?.let {
    when (val isUrlValid = Patterns.WEB_URL.matcher(it).matches()) {
        true -> setTag(platformUrlTagKey, it)
        false -> setTag(platformUrlTagKey, invalid)
    }
} ?: setTag(platformUrlTagKey, undefined)
