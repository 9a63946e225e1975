/*
 * Defines the events the categories screen sends, the state it renders and its effect type, which
 * has no subclasses here; the view model receives events and publishes new State copies.
 */
package de.vallador.shared.ui.categories

import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class CategoriesContract {

    sealed class Event : ViewEvent {
        object GetCategories : Event()
        data class CollapseStateChanged(val category: Category) : Event()
    }

    /**
     * The defaults describe an idle, empty screen; the real view model starts with isLoading set
     * to true instead.
     */
    data class State(
        val categoryUrl: String? = null,
        val isLoading: Boolean = false,
        val categories: List<Category> = emptyList()
    ) : ViewState

    sealed class Effect : ViewSideEffect
}
