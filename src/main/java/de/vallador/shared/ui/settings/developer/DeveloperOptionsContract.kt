/*
 * Declares what the developer options screen exchanges with its view model: one event that flips
 * the dummy error page flag, and a state of token, cookie and expiry values.
 */
package de.vallador.shared.ui.settings.developer

import de.vallador.shared.JwtTokenData
import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class DeveloperOptionsContract {

    sealed class Event : ViewEvent {
        data object ToggleDummyErrorPage : Event()
    }

    /**
     * Before the first emission, strings are empty, the flag is false, and expiry and token data
     * are null.
     */
    data class State(
        val jwtToken: String = "",
        val refreshToken: String = "",
        val cookie: String = "",
        val dummyErrorPageEnabled: Boolean = false,
        val expirationCookieTimeSecondsGMT: Long? = null,
        val jwtTokenData: JwtTokenData? = null
    ) : ViewState

    sealed class Effect : ViewSideEffect
}
