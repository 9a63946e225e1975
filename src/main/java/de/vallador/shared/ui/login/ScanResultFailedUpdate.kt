/*
 * Reducer that stops loading after a failed scan, copying the view model's current state.
 */
package de.vallador.shared.ui.login

class ScanResultFailedUpdate(private val viewModel: LoginViewModelImp): (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        return viewModel.viewState.value.copy(
            isLoading = false
        )
    }
}
