/*
 * Click handler that puts a past query into both the visible query and the query to search, then
 * sets the request flag to true.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState

internal class HistoryItemClickAction(
    private val queryHistory: String,
    private val query: MutableState<String>,
    private val queryToSearch: MutableState<String>,
    private val shouldRequest: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        query.value = queryHistory
        queryToSearch.value = queryHistory
        shouldRequest.value = true
    }
}
