/*
 * Login state reducer that sets isLoading when a platform search begins; the result reducers clear
 * it again.
 */
package de.vallador.shared.ui.login

private class SearchPlatformStartedStateUpdate(val viewModel: LoginViewModelImp) : (LoginContract.State) -> LoginContract.State {
    override fun invoke(state: LoginContract.State): LoginContract.State {
        return viewModel.viewState.value.copy(isLoading = true)
    }
}
