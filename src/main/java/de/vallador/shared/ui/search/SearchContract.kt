/*
 * Defines the search screen's contract: two user events carrying a query, an effect type with no
 * cases, and the state.
 */
package de.vallador.shared.ui.search

import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class SearchContract {

    sealed class Event : ViewEvent {
        data class Search(val query: String) : Event()
        data class RemoveFromHistory(val query: String) : Event()
    }

    sealed class Effect : ViewSideEffect

    /**
     * searchUrl stays empty until a selected platform is emitted.
     */
    data class State(val history: List<String>, val searchUrl: String = "") : ViewState
}
