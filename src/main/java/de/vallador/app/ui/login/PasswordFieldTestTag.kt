/*
 * Used as a semantics block, this sets the node's test tag to the full identifier of
 * PASSWORD_FIELD from the login main-screen identifiers.
 */
package de.vallador.app.ui.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal val PasswordFieldTestTag: SemanticsPropertyReceiver.() -> Unit = {
        testTag =
            CBAccessibilityIdentifiers.Login.MainScreen.PASSWORD_FIELD.fullIdentifier
}
