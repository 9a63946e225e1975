/*
 * Passes its stored history entry to the removal callback, then reports it handled.
 */
package de.vallador.app.ui.home

internal class HistoryRemoveAction(
    private val onHistoryItemRemoved: (String) -> Unit,
    private val queryHistory: String
) : () -> Boolean {
    override fun invoke(): Boolean {
        onHistoryItemRemoved(queryHistory)

        return true
    }
}
