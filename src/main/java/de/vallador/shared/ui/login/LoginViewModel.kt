/*
 * Fixes the base view model's event, state and effect types to the login contract.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.ui.base.BaseViewModel

/**
 * Abstract, so only a subclass of it can be instantiated.
 */
abstract class LoginViewModel : BaseViewModel<LoginContract.Event, LoginContract.State, LoginContract.Effect>()
