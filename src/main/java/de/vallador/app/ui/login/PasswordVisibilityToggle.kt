package de.vallador.app.ui.login

import androidx.compose.runtime.MutableState

/**
 * Holds the state itself, not its value, so each click reads the current visibility before
 * flipping it.
 */
private class PasswordVisibilityToggle(private val passwordVisibleState: MutableState<Boolean>) :
    () -> Unit {

    /**
     * Reads then writes the negation: true becomes false and false becomes true on every call.
     */
    override fun invoke() =
        setLoginPasswordVisible(passwordVisibleState, !getLoginPasswordVisible(passwordVisibleState))
}
