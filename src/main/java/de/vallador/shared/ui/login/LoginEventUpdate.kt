package de.vallador.shared.ui.login

class LoginEventUpdate(private val viewModel: LoginViewModelImp): (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Stops loading and asks for the QR input to be verified.
        return (viewModel.viewState.value as LoginContract.State).copy(
            isLoading = false,
            verifyQrInput = true
        )
    }
}
