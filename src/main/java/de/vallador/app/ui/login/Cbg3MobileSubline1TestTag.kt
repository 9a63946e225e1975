/*
 * Used as a semantics block, this sets the node's test tag to the full identifier of
 * CBG3_MOBILE_SUBLINE_1 from the login main-screen identifiers.
 */
package de.vallador.app.ui.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal val Cbg3MobileSubline1TestTag: SemanticsPropertyReceiver.() -> Unit = {
        testTag =
            CBAccessibilityIdentifiers.Login.MainScreen.CBG3_MOBILE_SUBLINE_1.fullIdentifier
}
