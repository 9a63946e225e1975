/*
 * Exposes SearchRepository's search history as a flow of string lists, where the list may be null.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.preferences.search.SearchRepository
import kotlinx.coroutines.flow.Flow

class SearchHistoryUsecase(private val searchRepository: SearchRepository) {
    operator fun invoke(): Flow<List<String>?> {
        return searchRepository.searchHistoryFlow
    }
}
