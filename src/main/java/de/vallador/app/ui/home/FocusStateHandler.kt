/*
 * Focus-change callback copying each reported focus state into the shared isFocused state.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class FocusStateHandler(val isFocused: MutableState<Boolean>): (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        isFocused.value = focusState.isFocused
    }

}
