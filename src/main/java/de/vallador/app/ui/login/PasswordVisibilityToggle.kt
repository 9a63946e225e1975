package de.vallador.app.ui.login

import androidx.compose.runtime.MutableState

/**
 * Takes the state itself, not its value, so each click reads the current visibility before
 * flipping it.
 *
 * Reads then writes the negation: true becomes false and false becomes true on every call.
 */
private fun togglePasswordVisibility(passwordVisibleState: MutableState<Boolean>) {
    passwordVisibleState.value = !passwordVisibleState.value
}
