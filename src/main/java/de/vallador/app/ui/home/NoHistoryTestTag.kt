/*
 * Semantics block tagging a node with the NO_HISTORY identifier's full string so UI tests can find
 * it.
 */
package de.vallador.app.ui.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal val NoHistoryTestTag: SemanticsPropertyReceiver.() -> Unit = {
    testTag = CBAccessibilityIdentifiers.Search.MainScreen.NO_HISTORY.fullIdentifier
}
