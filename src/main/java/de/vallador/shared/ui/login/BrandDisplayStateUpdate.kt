/*
 * Reducer that sets brandDisplay on a copy of the view model's current state.
 */
package de.vallador.shared.ui.login

class BrandDisplayStateUpdate(
    private val viewModel: LoginViewModelImp,
    private val status: Boolean
) : (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        return viewModel.viewState.value.copy(
            brandDisplay = if (status && viewModel.experimentalFeaturesEnabledUsecase()) {
                LoginContract.BrandDisplay.IMAGE
            } else {
                LoginContract.BrandDisplay.TEXT
            }
        )
    }
}
