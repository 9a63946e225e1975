/*
 * Public semantics block tagging a node with the SEARCH_RESULT identifier's full string for UI
 * tests to match.
 */
package de.vallador.app.ui.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

val SearchResultTestTag: SemanticsPropertyReceiver.() -> Unit = {
    testTag = CBAccessibilityIdentifiers.Search.MainScreen.SEARCH_RESULT.fullIdentifier
}
