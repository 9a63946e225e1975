/*
 * Semantics block tagging a node with the SEARCH_BAR identifier's full string so UI tests can
 * locate it.
 */
package de.vallador.app.ui.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal val SearchBarTestTag: SemanticsPropertyReceiver.() -> Unit = {
    testTag = CBAccessibilityIdentifiers.Search.MainScreen.SEARCH_BAR.fullIdentifier
}
