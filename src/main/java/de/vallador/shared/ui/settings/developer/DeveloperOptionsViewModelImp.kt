/*
 * Fills developer options state from four use-case flows and writes the dummy error page flag
 * back. In init, each flow is collected in viewModelScope, and each emission copies only its own
 * fields into state, so the flows update independently in any order.
 */
package de.vallador.shared.ui.settings.developer

import de.vallador.shared.JwtParser
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.GetLoginTokenUsecase
import de.vallador.shared.domain.GetRefreshTokenUsecase
import de.vallador.shared.domain.UpdateDummyErrorPageStateUseCase

import io.ktor.http.parseServerSetCookieHeader

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DeveloperOptionsViewModelImp(
    getCookieUsecase: GetCookieUsecase,
    getLoginTokenUsecase: GetLoginTokenUsecase,
    getRefreshTokenUsecase: GetRefreshTokenUsecase,
    getDummyErrorPageStateUseCase: GetDummyErrorPageStateUseCase,

    val updateDummyErrorPageStateUseCase: UpdateDummyErrorPageStateUseCase
) : DeveloperOptionsViewModel() {

    init {
        getCookieUsecase
            .invoke().onEach { cookie ->
                val expirationTime = cookie?.let { parseServerSetCookieHeader(it).expires }?.timestamp
                // Expiry timestamp is in milliseconds; the state holds seconds
                setState { copy(cookie = cookie ?: "", expirationCookieTimeSecondsGMT = expirationTime?.div(1000) ?: 0) }
            }.launchIn(viewModelScope)

        getLoginTokenUsecase
            .invoke().onEach { jwtToken ->
                val tokenData = jwtToken?.let { JwtParser().getPayload(it) }
                // A null token gives an empty string and null payload data, both set in one copy.
                setState { copy(jwtToken = jwtToken ?: "", jwtTokenData = tokenData) }
            }.launchIn(viewModelScope)

        getRefreshTokenUsecase
            .invoke().onEach { refreshToken ->
                setState { copy(refreshToken = refreshToken ?: "") }
            }.launchIn(viewModelScope)

        getDummyErrorPageStateUseCase
            .invoke().onEach { dummyErrorPageState ->
                setState { copy(dummyErrorPageEnabled = dummyErrorPageState) }
            }.launchIn(viewModelScope)
    }

    /**
     * These are the contract defaults, shown until the flows emit.
     */
    override fun setInitialState(): DeveloperOptionsContract.State = DeveloperOptionsContract.State()

    override fun handleEvents(event: DeveloperOptionsContract.Event) {
        when (event) {
            DeveloperOptionsContract.Event.ToggleDummyErrorPage -> {
                // A false flag sends true. State isn't changed here; the flag is only set from the
                // flow in init.
                updateDummyErrorPageStateUseCase(!viewState.value.dummyErrorPageEnabled)
            }
        }
    }
}
