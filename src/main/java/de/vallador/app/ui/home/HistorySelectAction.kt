/*
 * Selecting a history entry copies it into the visible query and the search query, then raises the
 * request flag.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState

internal class HistorySelectAction(
    private val query: MutableState<String>,
    private val queryToSearch: MutableState<String>,
    private val shouldRequest: MutableState<Boolean>,
    private val queryHistory: String
) : () -> Unit {
    override fun invoke() {
        query.value = queryHistory
        queryToSearch.value = queryHistory
        shouldRequest.value = true
    }
}
