/*
 * A semantics block that sets the search history list identifier as a node's test tag, so UI tests
 * can find that list.
 */
package de.vallador.app.ui.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal val HistoryListTestTag: (SemanticsPropertyReceiver) -> Unit = { receiver ->
        receiver.testTag = CBAccessibilityIdentifiers.Search.MainScreen.HISTORY_LIST.fullIdentifier
}
