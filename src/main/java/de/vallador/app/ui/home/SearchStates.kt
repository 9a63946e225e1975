package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState

// Plain writers and readers of the search screen's states, used by its handler classes.

internal fun MutableState<String>.writeQuery(value: String) {
    // Each writer sets the value even when it is unchanged.
    this.value = value
}

internal fun MutableState<String>.writeQueryToSearch(value: String) {
    this.value = value
}

internal fun MutableState<String>.writeCurrentUrl(value: String) {
    this.value = value
}

internal fun MutableState<Boolean>.writeShouldRequest(value: Boolean) {
    this.value = value
}

/**
 * This reads value, so calling it during composition subscribes the caller to this state.
 */
internal fun MutableState<Boolean>.isClearIconShown(): Boolean = value
