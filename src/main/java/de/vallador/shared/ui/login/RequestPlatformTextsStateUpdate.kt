/*
 * Login state reducer that replaces the platform texts map and leaves isLoading untouched.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.data.network.login.PlatformText

private class RequestPlatformTextsStateUpdate(val viewModel: LoginViewModelImp, val platformTexts: Map<String, PlatformText>) : (LoginContract.State) -> LoginContract.State {
    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Source is the view model's current state, not the argument.
        return viewModel.viewState.value.copy(platformTexts = platformTexts)
    }
}
