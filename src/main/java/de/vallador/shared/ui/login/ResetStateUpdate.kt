/*
 * Reducer that sets isLoading to false on a copy of the view model's current state.
 */
package de.vallador.shared.ui.login

class ResetStateUpdate(private val viewModel: LoginViewModelImp):
    (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        return viewModel.viewState.value.copy(
            isLoading = false
        )
    }
}
