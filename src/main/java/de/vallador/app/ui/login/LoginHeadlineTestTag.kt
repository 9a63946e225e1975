/*
 * Used as a semantics block, this sets the node's test tag to CBG3_MOBILE_HEADLINE's full
 * identifier, not one named after the headline property.
 */
package de.vallador.app.ui.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal val LoginHeadlineTestTag: SemanticsPropertyReceiver.() -> Unit = {
        testTag =
            CBAccessibilityIdentifiers.Login.MainScreen.CBG3_MOBILE_HEADLINE.fullIdentifier
}
