/*
 * Turns on JavaScript in the settings of the WebView it is applied to.
 */
package de.vallador.app.ui.settings

import android.webkit.WebView

internal object SettingsScreenWebViewJavaScriptEnabled : (WebView) -> Unit {
  override fun invoke(webView: WebView) {
        webView.settings.javaScriptEnabled = true
    }
}
