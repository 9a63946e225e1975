package de.vallador.app.ui.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * Marks the title above the recent searches with the same NO_HISTORY identifier as
 * NoHistoryTestTag, so both nodes share one tag.
 */
internal val RecentTitleTestTag: SemanticsPropertyReceiver.() -> Unit = {
    testTag = CBAccessibilityIdentifiers.Search.MainScreen.NO_HISTORY.fullIdentifier
}
