package de.vallador.shared.ui.login

class LoginEventUpdate(private val viewModel: LoginViewModelImp): (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Stops loading and marks the input as rejected.
        return viewModel.viewState.value.copy(
            isLoading = false,
            isInvalidInput = true
        )
    }
}
