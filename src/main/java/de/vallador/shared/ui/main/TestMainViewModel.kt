/*
 * Extends MainViewModel with a fixed initial state, logged out and with onboarding hidden, and a
 * handleEvents that discards every event it receives.
 */
package de.vallador.shared.ui.main

class TestMainViewModel : MainViewModel() {
    override fun setInitialState(): MainContract.State {
        return MainContract.State(
            isLoggedIn = false,
            shouldShowOnBoarding = false,
        )
    }

    override fun handleEvents(event: MainContract.Event) {}
}
