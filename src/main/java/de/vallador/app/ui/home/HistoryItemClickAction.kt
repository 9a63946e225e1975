package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState

/**
 * Click handler that loads a history entry into the query field and triggers a search.
 */
internal class HistoryItemClickAction(
    private val queryHistory: String,
    private val queryDelegate: MutableState<String>,
    private val queryToSearchDelegate: MutableState<String>,
    private val shouldRequestDelegate: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        queryDelegate.value = queryHistory
        queryToSearchDelegate.value = queryHistory
        // Set last so the request is raised only after both query states already hold the chosen
        // entry.
        shouldRequestDelegate.value = true
    }
}
