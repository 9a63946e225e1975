/*
 * Defines the home screen's contract: the events a view can send, the one-off effect it can
 * receive and the immutable state it renders, each tied to the base UI marker types so a generic
 * view model can carry them.
 */
package de.vallador.shared.ui.home

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

internal sealed class HomeContract {

    sealed class Event : ViewEvent {

        data object OnItemReselected : Event()
        object VerifyCookie : Event()
        object Logout : Event()
    }

    sealed class Effect : ViewSideEffect {

        data object Reselected : Effect()
    }

    /**
     * Every field has a default, so State() starts with empty URLs, no cookies, no platform, and
     * isLoggedIn already true.
     */
    data class State(
        val platformName: String = "",
        val homeUrl: String = "",
        val nearbyUrl: String = "",
        val categoryUrl: String = "",
        val bookmarksUrl: String = "",
        val profileUrl: String = "",
        val searchUrl: String = "",
        val cookies: List<String> = emptyList(),
        val isLoggedIn: Boolean = true,
        val dummyErrorPageEnabled: Boolean = false,
        val isAssociate: Boolean = false,
        val platform: PlatformData? = null
    ) : ViewState

}
