package de.vallador.app.ui.settings.developer

import androidx.compose.runtime.Composable

@Suppress("UNUSED_PARAMETER", "PropertyName", "LocalVariableName", "FunctionName")
object ComposableSingletonsToggleItemKt {
  /**
   * A fixed composable instance that renders a toggle in the on state with a no-op callback;
   * changing it never calls back into real settings.
   */
  internal val lambda_1: @Composable () -> Unit = @Composable {
    ToggleItem("Dummy error page", true, {})
  }
}
