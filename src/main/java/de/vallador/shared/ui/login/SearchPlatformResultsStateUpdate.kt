/*
 * Login state reducer for a finished platform search: stores the results as suggestions and clears
 * isLoading.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.data.network.login.PlatformData

private class SearchPlatformResultsStateUpdate(val viewModel: LoginViewModelImp, val result: List<PlatformData>) : (LoginContract.State) -> LoginContract.State {
    override fun invoke(state: LoginContract.State): LoginContract.State {
        // An empty result list still replaces any earlier suggestions.
        return viewModel.viewState.value.copy(suggestions = result, isLoading = false)
    }
}
