package de.vallador.app.ui.components

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * Handler that handles the software back button press or the back gesture
 *
 * @param dispatcher The OnBackPressedDispatcher to add the callback to. Uses
 * LocalOnBackPressedDispatcherOwner by default to use the current calling context
 * @param onBackPressed The callback to call when the back is pressed
 */
@Composable
fun BackPressHandler(
    dispatcher: OnBackPressedDispatcher? =
        LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher,
    onBackPressed: () -> Unit,
) {
    // Holds the latest onBackPressed so the remembered callback never calls a stale lambda after
    // recomposition.
    val currentOnBackPressed by rememberUpdatedState(newValue = onBackPressed)
    // Created once per composition so the same instance can be removed on dispose.
    val backCallback = remember {
        object : OnBackPressedCallback(enabled = true) {
            override fun handleOnBackPressed() {
                currentOnBackPressed()
            }
        }
    }
    // Keyed on dispatcher: a new dispatcher removes the callback from the old one first. A null
    // dispatcher registers nothing.
    DisposableEffect(dispatcher) {
        dispatcher?.addCallback(backCallback)
        onDispose {
            backCallback.remove()
        }
    }
}
