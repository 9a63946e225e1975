/*
 * Builds search state from two flows, stored history and the selected platform, and turns user
 * events into history use-case calls. Both flows are collected in viewModelScope from init, and
 * each emission replaces only its own field through copy. Events never set state directly.
 */
package de.vallador.shared.ui.search

import de.vallador.shared.domain.AddQueryToHistoryUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.RemoveQueryFromHistoryUsecase
import de.vallador.shared.domain.SearchHistoryUsecase

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class SearchViewModelImp(
    searchHistoryUsecase: SearchHistoryUsecase,
    getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    private val addQueryToHistoryUsecase: AddQueryToHistoryUsecase,
    private val removeQueryFromHistoryUsecase: RemoveQueryFromHistoryUsecase
) : SearchViewModel() {
    override fun setInitialState(): SearchContract.State = SearchContract.State(history = emptyList())

    init {
        searchHistoryUsecase.invoke()
            .onEach {
                // A null history emission becomes an empty list, so state never holds a null
                // history.
                setState { copy(history = it ?: emptyList()) }
            }.launchIn(viewModelScope)

        // The search page lives under the selected platform's base URL
        getSelectedPlatformUsecase.invoke()
            .onEach {
                // A null platform keeps the previous searchUrl, which starts empty.
                it?.let {
                    setState { copy(searchUrl = "${it.urlWithProtocol}/search") }
                }
            }.launchIn(viewModelScope)
    }

    override fun handleEvents(event: SearchContract.Event) {
        when (event) {
            is SearchContract.Event.Search -> addQueryToHistoryUsecase.invoke(event.query)
            is SearchContract.Event.RemoveFromHistory -> removeQueryFromHistoryUsecase.invoke(event.query)
        }
    }
}
