/*
 * Reducer that starts a fresh default state, keeping only the view model's current FAQ sections.
 */
package de.vallador.shared.ui.login

class ClearStateUpdate(private val viewModel: LoginViewModelImp): (LoginContract.State) -> LoginContract.State {

    override fun invoke(state: LoginContract.State): LoginContract.State {
        return LoginContract.State(
            suggestions = emptyList(),
            faqSections = viewModel.viewState.value.faqSections
        )
    }
}
