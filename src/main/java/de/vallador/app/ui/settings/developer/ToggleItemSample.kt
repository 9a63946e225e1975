package de.vallador.app.ui.settings.developer

import androidx.compose.runtime.Composable

/**
 * A sample toggle in the on state with a no-op callback; changing it never calls back into real
 * settings.
 */
@Suppress("UNUSED_PARAMETER", "PropertyName", "LocalVariableName", "FunctionName")
@Composable
internal fun ToggleItemSample() {
    // Arguments are label, checked state, then the change callback.
    ToggleItem("Dummy error page", true, {})
}
