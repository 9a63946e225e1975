/*
 * Helpers for Compose screens and WebView pages: lifecycle events as Compose state, text sizes
 * that ignore font scaling, color parsing, choosing a two-letter language code and appending it as
 * a lang query parameter, and expiring location cookies. The language helpers take the app-level
 * locales from AppCompatDelegate first. They fall back to the system locale, checked against the
 * R.array.languages list, only when no app locale is set. removeLocationCookies reads cookies for
 * an origin and two account paths, expires the matching ones and then flushes.
 */
package de.vallador.app.ui.utils

import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import de.vallador.app.R

@Composable
fun Lifecycle.observeAsState(): State<Lifecycle.Event> {
    // The state reads ON_ANY until the first event arrives; remember keeps the same holder across
    // recompositions.
    val state = remember { mutableStateOf(Lifecycle.Event.ON_ANY) }
    // Keyed on the lifecycle, so a new lifecycle gets a fresh observer and the old one is removed;
    // leaving composition removes it too.
    DisposableEffect(this) {
        val observer = LifecycleEventObserver { _, event -> state.value = event }
        this@observeAsState.addObserver(observer)
        onDispose {
            this@observeAsState.removeObserver(observer)
        }
    }
    return state
}

@Composable
fun scaledSp(size: Int): TextUnit {
    val density = LocalDensity.current
    // Dividing by fontScale cancels the user's font scaling: with fontScale 1.5, scaledSp(15)
    // gives 10.sp, which renders like 15 unscaled sp.
    return (size / density.fontScale).sp
}

fun String.toColor(): Color? {
    return try {
        Color(android.graphics.Color.parseColor(this))
    } catch (ignored: Exception) {
        null
    }
}

fun String.appendLanguageCode(context: Context): String {
    val currentLanguage = getCurrentLanguageCodeSupportedByApp(context)
    return if (this.contains("?"))
        "$this&&lang=$currentLanguage"
    else
        "$this?lang=$currentLanguage"
}

/**
 * The extension above compiles to the same JVM signature, so this overload needs its own JVM name.
 */
@JvmName("appendLanguageCodeToUrl")
fun appendLanguageCode(url: String, context: Context): String = url.appendLanguageCode(context)

// A color counts as dark when its perceived luminance is below one half.
private fun isColorDark(color: Int): Boolean {
    return (android.graphics.Color.red(color) * 0.299f + android.graphics.Color.green(
        color
    ) * 0.587f + android.graphics.Color.blue(color) * 0.114f) / 255.0f < 0.5f
}


 fun getCurrentLanguageCodeSupportedByApp(context: Context): String {
    val localesList = AppCompatDelegate.getApplicationLocales()
    // Tags come comma-separated, e.g. "de-DE,en"; an app-chosen locale is used without checking
    // the supported list.
    var currentLanguage: String = localesList.toLanguageTags()
    if (currentLanguage.isEmpty()) {
        currentLanguage = java.util.Locale.getDefault().language.lowercase()
        val languagesSupportedByApp = context.resources.getStringArray(R.array.languages)
        if (!languagesSupportedByApp.contains(currentLanguage)) {
            // R.array.languages must not be empty, as first() throws on an empty array.
            currentLanguage = languagesSupportedByApp.first()
        }
    }

    // Keeps the first two characters, so "de-DE,en" yields "de".
    return currentLanguage.take(2)
}

/**
 * Renamed for the same JVM signature clash as the URL overload.
 */
@JvmName("currentLanguageCodeSupportedByApp")
fun Context.getCurrentLanguageCodeSupportedByApp(): String = getCurrentLanguageCodeSupportedByApp(this)

 fun getCurrentLanguageCodeSupportedByAppAndPlatform(
    context: Context, platformLanguages: List<String>
): String {
    val localesList = AppCompatDelegate.getApplicationLocales()
    var currentLanguage: String = localesList.toLanguageTags()
    if (currentLanguage.isEmpty()) {
        currentLanguage = java.util.Locale.getDefault().language.lowercase()
        // An empty platformLanguages applies no filter; otherwise at least one language must be in
        // both lists, or first() throws.
        val languagesSupportedByApp =
            context.resources.getStringArray(R.array.languages)
                .filter { platformLanguages.isEmpty() || platformLanguages.contains(it) }
        if (!languagesSupportedByApp.contains(currentLanguage)) {
            currentLanguage = languagesSupportedByApp.first()
        }
    }

    return currentLanguage.take(2)
}

 /**
  * Compares the app-level code, not narrowed by the platform list, so platform entries must be
  * two-letter codes to match.
  */
 fun isCurrentLanguageIsSupportedByPlatform(
    context: Context,
    platformLanguages: List<String>
) = platformLanguages.contains(getCurrentLanguageCodeSupportedByApp(context))


fun removeLocationCookies(url: String) {
    val baseUrl = getBaseUrl(url)
    val cookieManager = CookieManager.getInstance()
    // getCookie returns null when the URL has no cookies, which the null checks below rely on.
    val cookies = cookieManager.getCookie(baseUrl)
    val accountCookies = cookieManager.getCookie("$baseUrl/account/id/1")
    val benegateCookies = cookieManager.getCookie("$baseUrl/account/id/2")

    cookies?.let { expireLocationCookies(it, cookieManager, baseUrl) }
    accountCookies?.let { expireLocationCookies(it, cookieManager, "$baseUrl/account/id/1") }
    benegateCookies?.let { expireLocationCookies(it, cookieManager, "$baseUrl/account/id/2") }

    // Flushing only when a cookie string was found writes the expirations to storage.
    if (cookies != null || accountCookies != null || benegateCookies != null) {
        cookieManager.flush()
    }
}

private fun expireLocationCookies(
    allCookies: String, cookieManager: CookieManager, baseUrl: String
) {

    // WebView returns cookies as "name=value; name2=value2", hence the "; " separator.
    allCookies.split("; ").forEach { cookie ->
        if (cookie.startsWith("ls_userAddr=") || cookie.startsWith("ls_userAddrShort=")
            || cookie.startsWith("ls_userLat=") || cookie.startsWith("ls_userLng=")
        ) {
            // Same name, empty value and a 1970 expiry removes the cookie; it is written against
            // the URL it was read from.
            cookieManager.setCookie(
                baseUrl, "${cookie.split("=")[0]}=; Expires=Thu, 01 Jan 1970 00:00:00 GMT"
            )
        }
    }

}

fun getBaseUrl(url: String): String {
    val uri = Uri.parse(url)
    return "${uri.scheme}://${uri.host}"
}
