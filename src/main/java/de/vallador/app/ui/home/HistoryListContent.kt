/*
 * Fills a lazy list with the history from the current search state. Each entry gets the shared
 * query states and the removal callback.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.vallador.shared.ui.search.SearchContract

internal class HistoryListContent(
    private val state: State<SearchContract.State>,
    private val query: MutableState<String>,
    private val queryToSearch: MutableState<String>,
    private val shouldRequest: MutableState<Boolean>,
    private val onHistoryItemRemoved: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        val history = state.value.history
        // A null key makes the lazy list key each item by its position. HistoryContentType gives
        // every item a null content type.
        lazyListScope.items(history.size, null, HistoryContentType(history)) { index -> HistoryItem(history, index, query, queryToSearch, shouldRequest, onHistoryItemRemoved) }
    }
}
