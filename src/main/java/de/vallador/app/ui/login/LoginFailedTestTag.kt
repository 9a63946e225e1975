package de.vallador.app.ui.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * Tags the login-failed message; it uses the same INVALID_INPUT identifier as InvalidInputTestTag,
 * so two tagged nodes on screen make single-node test lookups ambiguous.
 */
internal val LoginFailedTestTag: SemanticsPropertyReceiver.() -> Unit = {
        testTag =
            CBAccessibilityIdentifiers.Login.MainScreen.INVALID_INPUT.fullIdentifier
}
