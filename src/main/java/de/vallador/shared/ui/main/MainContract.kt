/*
 * Groups the main screen's event, side-effect and state types used by MainViewModel.
 */
package de.vallador.shared.ui.main

import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class MainContract {
    sealed class Event : ViewEvent {
        /**
         * The only data object here, so its generated toString prints its name.
         */
        data object NotificationItemSelected: Event()
        object OnboardingSeen: Event()
        object EndWizard: Event()
        object ClearOnboardingCache: Event()
    }

    sealed class Effect : ViewSideEffect {
        object NavigateToHome : Effect()
        object NavigateToLogin : Effect()
        object NavigateToOnboarding : Effect()
        /**
         * The only effect carrying data: a url plus a list of cookie strings.
         */
        data class UpdateCookieRequired(val url: String, val cookies: List<String>) : Effect()
    }

    /**
     * isLoggedIn and shouldShowOnBoarding must be passed; the other fields default to null or
     * false.
     */
    data class State(
        val isLoggedIn: Boolean,
        val shouldShowOnBoarding: Boolean,
        val platformDesign: PlatformDesign? = null,
        val isLoading: Boolean = false,
        val notificationPermissionIsSelected: Boolean = false,
    ) : ViewState
}
