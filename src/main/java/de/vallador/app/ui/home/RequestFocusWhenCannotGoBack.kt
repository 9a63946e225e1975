/*
 * Requests focus only when the web view navigator has no page to go back to.
 */
package de.vallador.app.ui.home

import androidx.compose.ui.focus.FocusRequester

import com.google.accompanist.web.WebViewNavigator

suspend fun requestFocusWhenCannotGoBack(
    navigator: WebViewNavigator,
    focusRequester: FocusRequester
) {
    if (!navigator.canGoBack) {
        focusRequester.requestFocus()
    }
}
