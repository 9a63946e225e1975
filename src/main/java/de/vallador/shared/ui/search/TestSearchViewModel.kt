/*
 * Test double that starts from a given state and ignores every event.
 */
package de.vallador.shared.ui.search

internal class TestSearchViewModel(val state: SearchContract.State) : SearchViewModel() {
    override fun setInitialState(): SearchContract.State = state
    override fun handleEvents(event: SearchContract.Event) { }
}
