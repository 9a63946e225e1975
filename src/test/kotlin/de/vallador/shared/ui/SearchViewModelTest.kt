/*
 * Checks that SearchViewModel keeps searches newest first in its history, gives the platform's
 * search URL after sign-in, and drops a term on RemoveFromHistory.
 */
package de.vallador.shared.ui

import de.vallador.shared.ui.search.SearchContract.Event
import de.vallador.shared.ui.search.SearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchViewModelTest : AppTest() {

    @Test
    fun searchesAreKeptInTheHistoryUntilRemoved() {
        signIn()
        val search = viewModel<SearchViewModel>()
        val state = { search.viewState.value }
        search.setEvent(Event.Search("hotel"))
        search.setEvent(Event.Search("gym"))
        until("history") { state().history == listOf("gym", "hotel") }
        assertEquals("https://acme.standin.test/search", state().searchUrl)

        search.setEvent(Event.RemoveFromHistory("hotel"))
        until("removed") { state().history == listOf("gym") }
    }
}
