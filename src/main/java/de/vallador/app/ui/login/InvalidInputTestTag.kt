package de.vallador.app.ui.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * Tags the invalid-input message; shares the identifier with LoginFailedTestTag, so tests must
 * not expect both on screen at once.
 */
internal val InvalidInputTestTag: SemanticsPropertyReceiver.() -> Unit = {
        testTag =
            CBAccessibilityIdentifiers.Login.MainScreen.INVALID_INPUT.fullIdentifier
}
