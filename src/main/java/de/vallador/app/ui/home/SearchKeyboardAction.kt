/*
 * Handles the keyboard action key in the search field: a non-empty query is copied into the search
 * state, the request flag is raised and a Search event is sent to the view model.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

internal class SearchKeyboardAction(
    private val searchViewModel: SearchViewModel,
    private val focusManager: FocusManager,
    private val query: MutableState<String>,
    private val shouldRequest: MutableState<Boolean>,
    private val queryToSearch: MutableState<String>
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        if (query.value.isNotEmpty()) {
            shouldRequest.value = true
            queryToSearch.value = query.value
            searchViewModel.setEvent(
                SearchContract.Event.Search(query.value)
            )
        }
        // Focus is cleared even when the query is empty, so the field always loses focus.
        focusManager.clearFocus()
    }
}
