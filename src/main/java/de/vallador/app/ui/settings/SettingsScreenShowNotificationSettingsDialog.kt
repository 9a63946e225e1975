/*
 * Each invoke returns a new state starting at false, so callers must keep it.
 */
package de.vallador.app.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SettingsScreenShowNotificationSettingsDialog : () -> MutableState<Boolean> {
  override fun invoke() = mutableStateOf(value = false)
}
