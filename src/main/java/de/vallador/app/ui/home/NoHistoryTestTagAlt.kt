package de.vallador.app.ui.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * Sets the same NO_HISTORY identifier as NoHistoryTestTag, so both nodes share one tag.
 */
internal val NoHistoryTestTagAlt: SemanticsPropertyReceiver.() -> Unit = {
    testTag = CBAccessibilityIdentifiers.Search.MainScreen.NO_HISTORY.fullIdentifier
}
