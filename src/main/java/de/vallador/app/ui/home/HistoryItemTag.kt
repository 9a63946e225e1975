/*
 * Semantics lambda that tags a history row with the history-item identifier, an underscore and the
 * row index, so tags differ per position.
 */
package de.vallador.app.ui.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal class HistoryItemTag(private val index: Int) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTag =
            CBAccessibilityIdentifiers.Search.MainScreen.HISTORY_ITEM.fullIdentifier + "_" + index
    }
}
