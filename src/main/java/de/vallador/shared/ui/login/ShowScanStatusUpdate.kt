package de.vallador.shared.ui.login

class ShowScanStatusUpdate(
    private val viewModel: LoginViewModelImp,
    private val status: Boolean
) : (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        // Writes the status into showScanButton on a copy of the current view state.
        return viewModel.viewState.value.copy(
            showScanButton = status
        )
    }
}
