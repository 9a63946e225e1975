/*
 * Defines the settings screen's contract: the State the view renders, an Event type whose only
 * case is Logout, and an Effect type, each bound to the shared base view interfaces.
 */
package de.vallador.shared.ui.settings

import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

/**
 * Container for settings contract: [Event,State,Effect]
 */
sealed class SettingsContract {

    /**
     * Every field has a default, so State() is a blank screen. The link fields stay null until a
     * platform is known.
     */
    data class State(
        val baseUrl: String = "",
        val myDataUrl: String? = null,
        val ideasUrl: String? = null,
        val termsOfUseUrl: String? = null,
        val legalNoticeUrl: String? = null,
        val privacyUrl: String? = null,
        val deleteAccessUrl: String? = null,
        val supportRequestsUrl: String? = null,
        val coreModuleVersion: String = "",
        val showExperimentalFeatures: Boolean = false,
        val showDeveloperOptions: Boolean = false,
        val showNotificationOption: Boolean = false,
        val languages: List<String> = emptyList(),
    ) : ViewState

    sealed class Effect : ViewSideEffect

    sealed class Event : ViewEvent {
        data object Logout: Event()
    }
}
