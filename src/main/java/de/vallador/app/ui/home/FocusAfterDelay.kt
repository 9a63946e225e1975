/*
 * When the field is unfocused, waits one second, then requests focus if the web view has no
 * history, or goes back and clears the query 300 ms later.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.google.accompanist.web.WebViewNavigator

import kotlinx.coroutines.delay

suspend fun focusAfterDelay(
    isFocused: MutableState<Boolean>,
    navigator: WebViewNavigator,
    focusRequester: FocusRequester,
    query: MutableState<String>
) {
    if (isFocused.value) {
        return
    }

    delay(1000)
    if (!navigator.canGoBack) {
        focusRequester.requestFocus()
    } else {
        navigator.navigateBack()
        delay(300)
        query.writeQuery("")
    }
}
