/*
 * Abstract main-screen view model binding BaseViewModel to MainContract's event, state and effect
 * types.
 */
package de.vallador.shared.ui.main

import de.vallador.shared.ui.base.BaseViewModel

abstract class MainViewModel : BaseViewModel<MainContract.Event, MainContract.State, MainContract.Effect>()
