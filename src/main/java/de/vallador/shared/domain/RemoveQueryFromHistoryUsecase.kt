/*
 * Removes a single query from SearchRepository's search history, synchronously.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.preferences.search.SearchRepository

class RemoveQueryFromHistoryUsecase(private val searchRepository: SearchRepository) {
    operator fun invoke(query: String) {
        searchRepository.removeSearchQueryFromHistory(query)
    }
}
