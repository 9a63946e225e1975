/*
 * Binds the search screen's event, state and effect types to the base view model.
 */
package de.vallador.shared.ui.search

import de.vallador.shared.ui.base.BaseViewModel

abstract class SearchViewModel : BaseViewModel<SearchContract.Event, SearchContract.State, SearchContract.Effect>()
