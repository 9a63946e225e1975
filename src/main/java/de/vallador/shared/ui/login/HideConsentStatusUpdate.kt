/*
 * Reducer that sets showConsent to the given status on a copy of the view model's current state,
 * leaving isLoading as it was.
 */
package de.vallador.shared.ui.login

class HideConsentStatusUpdate(
    private val viewModel: LoginViewModelImp,
    private val status: Boolean
) : (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        return viewModel.viewState.value.copy(
            showConsent = status
        )
    }
}
