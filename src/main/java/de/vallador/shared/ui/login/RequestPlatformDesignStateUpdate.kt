/*
 * Login state reducer that stores a received platform design and leaves every other field,
 * including isLoading, unchanged.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.data.network.platform.PlatformDesignDTO

private class RequestPlatformDesignStateUpdate(val viewModel: LoginViewModelImp, val platformDesign: PlatformDesignDTO) : (LoginContract.State) -> LoginContract.State {
    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Built from viewModel.viewState.value, not from the passed state.
        return viewModel.viewState.value.copy(platformDesign = platformDesign)
    }
}
