/*
 * Builds the login cookies for the selected platform and pushes them into the view model through a
 * CookieStateUpdate.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.getXAppVersionCookie
import de.vallador.shared.getXRequestedWithCookie
import kotlinx.coroutines.flow.firstOrNull

class SelectedPlatformCookies(
    private val getSelectedPlatformUseCase: GetSelectedPlatformUsecase,
    private val viewModel: LoginViewModelImp
) {

    suspend operator fun invoke(cookie: String?) {
        // Takes only the first emitted platform, which is null if the flow is empty; the domain
        // then becomes an empty string.
        val platform = getSelectedPlatformUseCase().firstOrNull()
        val platformDomainFromConfig: String = platform?.constructPlatformDomainFromConfig() ?: ""
        val xRequestedWithValue = viewModel.coreConfig.variant.apiConfig.xRequestedWithValue
        val appVersionCookie = getXAppVersionCookie(platformDomainFromConfig)
        val xRequestedWithCookie = getXRequestedWithCookie(platformDomainFromConfig, xRequestedWithValue)
        // Both derived cookies are always computed, but the state changes only when a non-null
        // auth cookie is passed in.
        cookie?.let {
            viewModel.setState(CookieStateUpdate(it, appVersionCookie, xRequestedWithCookie))
        }
    }
}
