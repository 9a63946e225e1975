/*
 * Switches on JavaScript execution in the settings of a given WebView.
 */
package de.vallador.app.ui.login

import android.webkit.WebView

private fun enableJavaScript(webView: WebView) {
        webView.settings.javaScriptEnabled = true
}
