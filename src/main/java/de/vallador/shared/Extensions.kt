/*
 * Builds Set-Cookie header values for two fixed cookie names, each expiring 42 days from now, on
 * path "/", secure and not HttpOnly. Their domain is derived from a URL string by stripping
 * header-breaking characters and keeping its last two dot-separated labels.
 */
package de.vallador.shared

import io.ktor.http.renderSetCookieHeader
import io.ktor.util.date.GMTDate
import io.ktor.util.date.plus
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun String.getCBHeaderAppVersionFormat(): String? {
  val pattern = """^(\d+)\.(\d+)\.(\d+)$""".toRegex()
  // Only a full major.minor.patch of digits matches: "3.0.1" gives "3.0", while "3.0" yields null.
  return pattern.matchEntire(this)?.let {
    val (major, minor, patch) = it.destructured
    "$major.$minor"
  }
}

fun getXAppVersionCookie(url: String): String {
  return renderSetCookieHeader(
    name = "app_xappversion",
    value = "3.0",
    expires = GMTDate() + 42L.toDuration(DurationUnit.DAYS),
    domain = url.extractDomain(),
    path = "/",
    secure = true,
    httpOnly = false,
    includeEncoding = false,
  )
}

fun getXRequestedWithCookie(url: String, value: String): String {
  return renderSetCookieHeader(
    name = "app_xrequestedwith",
    value = value,
    expires = GMTDate() + 42L.toDuration(DurationUnit.DAYS),
    domain = url.extractDomain(),
    path = "/",
    secure = true,
    httpOnly = false,
    includeEncoding = false,
  )
}

fun String.extractDomain() : String {
  // keep only the last two labels, prefixed with a dot
  val domainLabels = this.trim().filterUnsupportedCharsInDomain().split('.')
  return if (domainLabels.size >= 2) {
    ".${domainLabels.takeLast(2).joinToString(".")}"
  } else {
    this
  }
}

fun String.filterUnsupportedCharsInDomain(): String {
  // Drops ';', ',', '"' and spaces, which would otherwise break up the Set-Cookie attributes.
  val unsupportedCharsForSetCookieHeader = setOf(';', ',', '"', ' ')
  return this.trim().filterNot { it in unsupportedCharsForSetCookieHeader }
}
