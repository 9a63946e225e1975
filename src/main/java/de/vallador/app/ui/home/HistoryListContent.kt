package de.vallador.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.vallador.shared.ui.search.SearchContract

/**
 * Populates a lazy list with one row per entry in the current search state's history.
 */
internal class HistoryListContent(
    private val stateDelegate: State<SearchContract.State>,
    private val queryDelegate: MutableState<String>,
    private val queryToSearchDelegate: MutableState<String>,
    private val shouldRequestDelegate: MutableState<Boolean>,
    private val onHistoryItemRemoved: Function1<String, Unit>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // Reading the state here ties the list content to history changes.
        val history = stateDelegate.value.history
        // Null key makes rows keyed by position, so removing an entry shifts the remembered reveal
        // state of later rows.
        lazyListScope.items(history.size, null, HistoryTypeLambda(history)) { index -> HistoryItemLambda(history, index, queryDelegate, queryToSearchDelegate, shouldRequestDelegate, onHistoryItemRemoved) }
    }
}
