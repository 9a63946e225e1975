/*
 * Login state reducer that ends loading and stores the fetched brands list.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.data.network.platform.BrandDTO

private class RequestBrandsStateUpdate(val viewModel: LoginViewModelImp, val brands: List<BrandDTO>) : (LoginContract.State) -> LoginContract.State {
    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Reads the view model's current state; the state argument is not used.
        return viewModel.viewState.value.copy(isLoading = false, brands = brands)
    }
}
