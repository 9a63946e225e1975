/*
 * Sets the push notifications switch's test tag from the shared accessibility identifiers, as a
 * semantics block reusable wherever that function type fits.
 */
package de.vallador.app.ui.settings

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal object SettingsScreenPushNotificationsTag : (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTag = CBAccessibilityIdentifiers.Settings.MainScreen.PUSH_NOTIFICATIONS_SWITCH.fullIdentifier
    }
}
