package de.vallador.shared.ui.login

class PlatformSelectionStartedUpdate(private val viewModel: LoginViewModelImp): (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Marks loading as started, based on the view model's current state.
        return viewModel.viewState.value.copy(
            isLoading = true
        )
    }
}
