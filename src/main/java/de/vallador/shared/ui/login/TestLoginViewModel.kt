/*
 * Login view model that returns the given state as its initial state and discards all events.
 */
package de.vallador.shared.ui.login

class TestLoginViewModel(val state: LoginContract.State) : LoginViewModel() {
    override fun setInitialState(): LoginContract.State = state
    override fun handleEvents(event: LoginContract.Event) {}
}
