/*
 * Reads and writes cookies in the platform's shared WebView cookie store. getCookie fetches the
 * whole cookie string for a URL and picks one value out with parseCookie, while storeCookie
 * suspends until the store's callback reports that the write has ended.
 */
package de.vallador.shared.data

import android.webkit.CookieManager
import android.webkit.ValueCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class KMMCookieManager {
    fun getCookie(url: String, name: String): String? {
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(url) ?: return null
        return parseCookie(cookies, name)
    }

    private fun parseCookie(cookieString: String, name: String): String? {
        for (cookie in cookieString.split("; ")) {
            // A pair without exactly one '=' is skipped, so "a=b=c" never matches, and keys and
            // values are trimmed before comparing.
            val (key, value) = cookie.split("=").takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() } ?: continue
            if (key == name) return value
        }
        return null
    }

    suspend fun storeCookie(url: String, cookie: String) {
        return suspendCoroutine { continuation ->
            CookieManager.getInstance().setCookie(url, cookie, object : ValueCallback<Boolean> {
                override fun onReceiveValue(value: Boolean) {
                    continuation.resume(Unit)
                }
            })
        }
    }
}
