/*
 * Keeps the search history in SearchPreference and mirrors it into searchHistoryFlow, which is
 * filled from storage at construction. Each mutation writes storage first and then sets the flow
 * to the same list.
 */
package de.vallador.shared.data.preferences.search

import kotlinx.coroutines.flow.MutableStateFlow

class SearchRepository(
    private val searchPreference: SearchPreference
) {
    val searchHistoryFlow: MutableStateFlow<List<String>?> = MutableStateFlow(null)

    init {
        searchHistoryFlow.value = searchPreference.getHistory()
    }

    fun addSearchQueryToHistory(query: String) {
        searchPreference.getHistory().orEmpty().let {
            val list = it.toMutableList()
            list.add(0, query) // Add to the beginning of the list
            // Converting to a set keeps the first occurrence, so a repeated query moves to the
            // front. For example, adding a to [b,a,c] gives [a,b,a,c], which becomes [a,b,c]; the
            // list is then cut to 10 entries.
            val cleanedList = list.toMutableSet().toList().take(10) // take 10 entries, distinct
            searchPreference.setHistory(cleanedList)
            searchHistoryFlow.value = cleanedList
        }
    }

    fun removeSearchQueryFromHistory(query: String) {
        val newList = searchPreference.getHistory()?.filter { it != query }
        // An empty result becomes null, so the key is removed rather than stored as an empty
        // string.
        val cleanedList = if (!newList.isNullOrEmpty()) newList else null
        searchPreference.setHistory(cleanedList)
        searchHistoryFlow.value = cleanedList
    }

    fun removeAllSearchQueries() {
        searchPreference.setHistory(null)
        searchHistoryFlow.value = null
    }
}
