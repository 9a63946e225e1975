package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Initial value for a remembered query state; each call returns a fresh empty state.
 */
internal object SearchRouteContentQuery2 :
    Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
