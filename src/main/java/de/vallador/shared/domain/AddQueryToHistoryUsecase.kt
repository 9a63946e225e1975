/*
 * Passes a search query unchanged to the search repository to store in history.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.preferences.search.SearchRepository

class AddQueryToHistoryUsecase(private val searchRepository: SearchRepository) {
    operator fun invoke(query: String) {
        searchRepository.addSearchQueryToHistory(query)
    }
}
