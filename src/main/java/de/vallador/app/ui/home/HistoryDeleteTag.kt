/*
 * Semantics lambda that tags a history row's delete control as the shared delete identifier plus
 * "_" and the index, e.g. index 2 appends "_2".
 */
package de.vallador.app.ui.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

internal class HistoryDeleteTag(private val index: Int) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTag =
            CBAccessibilityIdentifiers.Search.MainScreen.HISTORY_ITEM_DELETE.fullIdentifier + "_" + index
    }
}
