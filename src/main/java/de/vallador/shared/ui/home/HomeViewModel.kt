/*
 * Binds the base view model to the home event, state and effect types.
 */
package de.vallador.shared.ui.home

import de.vallador.shared.ui.base.BaseViewModel

internal abstract class HomeViewModel :
    BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>()
