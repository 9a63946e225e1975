/*
 * Binds the base view model to the developer options contract's event, state and effect types.
 */
package de.vallador.shared.ui.settings.developer

import de.vallador.shared.ui.base.BaseViewModel

abstract class DeveloperOptionsViewModel :
    BaseViewModel<DeveloperOptionsContract.Event, DeveloperOptionsContract.State, DeveloperOptionsContract.Effect>()
