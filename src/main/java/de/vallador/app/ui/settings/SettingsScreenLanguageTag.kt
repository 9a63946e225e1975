package de.vallador.app.ui.settings

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * Singleton semantics block marking the language entry for UI tests.
 */
internal object SettingsScreenLanguageTag : (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(it: SemanticsPropertyReceiver) {
        // Tests find the language entry by this identifier, so keep it stable.
        it.testTag = CBAccessibilityIdentifiers.Settings.MainScreen.LANGUAGE_ITEM.fullIdentifier
    }
}
