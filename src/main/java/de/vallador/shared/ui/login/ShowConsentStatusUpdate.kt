/*
 * Reducer that sets showConsent to status and also stops loading, on a copy of the view model's
 * current state.
 */
package de.vallador.shared.ui.login

class ShowConsentStatusUpdate(
    private val viewModel: LoginViewModelImp,
    private val status: Boolean
) : (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        return viewModel.viewState.value.copy(
            isLoading = false,
            showConsent = status
        )
    }
}
