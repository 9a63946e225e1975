package de.vallador.shared.ui.login

class PlatformSelectionFinishedUpdate(private val viewModel: LoginViewModelImp): (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Clears the loading flag on a copy of the view model's current state.
        return viewModel.viewState.value.copy(
            isLoading = false
        )
    }
}
