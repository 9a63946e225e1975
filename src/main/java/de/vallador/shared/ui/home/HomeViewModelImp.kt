/*
 * Keeps the home screen's state in step with four flows that init collects in viewModelScope. The
 * selected platform sets the tab URLs, the name and the association flag. Each cookie emission
 * rebuilds the cookie list for the pages. The login and error-page flows set one flag each.
 * handleEvents turns reselection into an effect and runs cookie verification or logout in a
 * coroutine.
 */
package de.vallador.shared.ui.home

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase
import de.vallador.shared.getXAppVersionCookie
import de.vallador.shared.getXRequestedWithCookie
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class HomeViewModelImp(
    getCookieUsecase: GetCookieUsecase,
    private val getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    isLoginUsecase: IsLoginUsecase,
    private val logoutUsecase: LogoutUsecase,
    private val verifyCookieExpirationUsecase: VerifyCookieExpirationUsecase,
    private val coreConfig: CoreConfig,
    getDummyErrorPageStateUseCase: GetDummyErrorPageStateUseCase
) : HomeViewModel() {

    init {
        // The tab pages live under the selected platform's base URL (paths named after the tabs);
        // a null platform keeps the previous URLs.
        getSelectedPlatformUsecase().onEach { platform ->
            platform?.let {
                // Every tab URL is this base plus a fixed path. For example, a base B gives home
                // B, nearby B/nearby, bookmarks B/bookmarks and search B/search.
                val baseUrl = it.urlWithProtocol
                setState {
                    // isAssociate is true only when the platform's url contains at least one of
                    // the variant country's association domains. An empty domain list gives false.
                    copy(
                        platform = it,
                        platformName = it.name,
                        homeUrl = baseUrl,
                        nearbyUrl = "$baseUrl/nearby",
                        bookmarksUrl = "$baseUrl/bookmarks",
                        searchUrl = "$baseUrl/search",
                        isAssociate = coreConfig.variant.country.associationDomains.any { domain -> it.url.contains(domain) }
                    )
                }
            }
        }.launchIn(viewModelScope)

        // The session cookie goes to the pages together with the app version and requested-with
        // cookies for the platform domain, as MainViewModelImp sends them.
        getCookieUsecase().onEach { cookie ->
            val platform = getSelectedPlatformUsecase().firstOrNull()
            // The platform is read once for each cookie emission, so a platform change alone does
            // not rebuild this list; the next cookie emission does. A null cookie or a null
            // platform gives an empty list, which clears the cookies in the state.
            val cookies = if (cookie != null && platform != null) {
                // Both extra cookies are built for the domain that
                // constructPlatformDomainFromConfig returns, and the session cookie goes first in
                // the list.
                val domain = platform.constructPlatformDomainFromConfig()
                listOf(
                    cookie,
                    getXAppVersionCookie(domain),
                    getXRequestedWithCookie(domain, coreConfig.variant.apiConfig.xRequestedWithValue)
                )
            } else {
                emptyList()
            }
            setState { copy(cookies = cookies) }
        }.launchIn(viewModelScope)

        // Each collector's copy sets only its own fields, so the four flows can emit in any order
        // without undoing each other's values.
        isLoginUsecase().onEach { setState { copy(isLoggedIn = it) } }.launchIn(viewModelScope)

        getDummyErrorPageStateUseCase().onEach { setState { copy(dummyErrorPageEnabled = it) } }
            .launchIn(viewModelScope)
    }

    override fun setInitialState(): HomeContract.State = HomeContract.State()

    override fun handleEvents(event: HomeContract.Event) {
        when (event) {
            HomeContract.Event.OnItemReselected -> setEffect(HomeContract.Effect.Reselected)
            // Both use-case calls are launched in viewModelScope, so handleEvents returns at once
            // and the work stops if that scope is cancelled.
            HomeContract.Event.VerifyCookie -> viewModelScope.launch { verifyCookieExpirationUsecase() }
            HomeContract.Event.Logout -> viewModelScope.launch { logoutUsecase() }
        }
    }
}
