/*
 * Creates a new Compose mutable state that holds an empty query string.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun emptyQueryState(): MutableState<String> {
        return mutableStateOf("")
}
