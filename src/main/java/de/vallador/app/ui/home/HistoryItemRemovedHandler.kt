/*
 * Turns a query string into a RemoveFromHistory event on the search view model; the class itself
 * serves as the (String) -> Unit callback.
 */
package de.vallador.app.ui.home

import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

internal class HistoryItemRemovedHandler(
    private val searchViewModel: SearchViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        searchViewModel.setEvent(SearchContract.Event.RemoveFromHistory(query))
    }
}
