/*
 * Drives the main screen by merging login status, onboarding progress, the notification choice and
 * the platform design into one state, plus a stream of navigation effects. On creation it starts
 * three collectors: the login flow, the notification-permission preference and the platform design
 * flow. Each collector writes its part of the state through setState. The login collector is kept
 * in loginStatusJob so that ending the wizard can cancel and restart it. UI events reach
 * handleEvents, which updates preferences, calls a use case or restarts the login check.
 */
package de.vallador.shared.ui.main

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.domain.CleanupPlatformInfoAndLoginTokens
import de.vallador.shared.domain.ClearOnboardingCache
import de.vallador.shared.domain.EndWizardUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetPlatformDesignDataFlowUsecase
import de.vallador.shared.domain.GetPlatformDesignUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.MigratePlatformIfNeededUseCase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.domain.ShouldShowWizardUsecase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase
import de.vallador.shared.getXAppVersionCookie
import de.vallador.shared.getXRequestedWithCookie
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MainViewModelImp(
    val endWizardUseCase: EndWizardUsecase,
    getPlatformDesignDataFlowUsecase: GetPlatformDesignDataFlowUsecase,
    private val getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    private val selectPlatformUsecase: SelectPlatformUsecase,
    private val shouldShowWizardUsecase: ShouldShowWizardUsecase,
    private val isLoginUseCase: IsLoginUsecase,
    private val verifyCookieExpirationUsecase: VerifyCookieExpirationUsecase,
    private val getCookieUsecase: GetCookieUsecase,
    private val getPlatformDesignUsecase: GetPlatformDesignUsecase,
    private val coreConfig: CoreConfig,
    internal val onboardingPreference: OnboardingPreference,
    private val migratePlatformIfNeededUseCase: MigratePlatformIfNeededUseCase,
    private val cleanupPlatformInfoAndLoginTokens: CleanupPlatformInfoAndLoginTokens,
    private val clearOnboardingCache: ClearOnboardingCache
) : MainViewModel() {

    // The one collector of the login flow; a new check replaces it.
    private var loginStatusJob: Job? = null

    init {
        checkLoginStatus(isLoginUseCase, shouldShowWizardUsecase)

        onboardingPreference.notificationPermissionIsSelectedFlow.onEach { isSelected ->
            setState { copy(notificationPermissionIsSelected = isSelected) }
        }.launchIn(viewModelScope)

        // When no design is stored yet but a platform is selected, the design use case is called
        // to obtain one. The state still takes the null design from this emission.
        getPlatformDesignDataFlowUsecase().onEach { design ->
            if (design == null) {
                val selectedPlatform = getSelectedPlatformUsecase().firstOrNull()
                if (selectedPlatform != null) {
                    getPlatformDesignUsecase()
                }
            }
            setState { copy(platformDesign = design) }
        }.launchIn(viewModelScope)
    }

    override fun setInitialState(): MainContract.State =
        MainContract.State(isLoggedIn = false, shouldShowOnBoarding = false)

    override fun handleEvents(event: MainContract.Event) {
        when (event) {
            MainContract.Event.EndWizard -> {
                setState { copy(shouldShowOnBoarding = false) }
                endWizardUseCase()

                // Starts a new collector on the login flow in place of the one from init, so the
                // login state is checked again now that onboarding is done.
                checkLoginStatus(isLoginUseCase, shouldShowWizardUsecase)
            }

            MainContract.Event.ClearOnboardingCache -> clearOnboardingCache()
            // Unlike EndWizard, this ends the wizard without touching state or restarting the
            // login check.
            MainContract.Event.OnboardingSeen -> endWizardUseCase()
            // No setState here; the preference flow collected in init is what carries the choice
            // into state.
            MainContract.Event.NotificationItemSelected -> onboardingPreference.notificationPermissionIsSelected = true
        }
    }

    private fun checkLoginStatus(
        isLoginUseCase: IsLoginUsecase,
        shouldShowWizardUsecase: ShouldShowWizardUsecase
    ) {
        // Cancelling first keeps a single collector alive. Without it, each EndWizard would add
        // another collector, and every login emission would send duplicate effects.
        loginStatusJob?.cancel()
        loginStatusJob = isLoginUseCase().onEach { isLoggedIn ->
            if (isLoggedIn) {
                // A logged-in user who never completed onboarding has platform info and tokens
                // cleaned up instead. No state or effect is set for that emission.
                if (!onboardingPreference.onBoardingShown) {
                    cleanupPlatformInfoAndLoginTokens()
                } else {
                    setState { copy(isLoggedIn = isLoggedIn, shouldShowOnBoarding = false) }

                    // A cookie that is already present sends the user straight home, with no
                    // loading phase.
                    val cookie = getCookieUsecase().firstOrNull()
                    if (cookie != null) {
                        setEffect(MainContract.Effect.NavigateToHome)
                        return@onEach
                    } else {
                        // With no cookie, loading is shown while expiration is verified and the
                        // platform and cookie are read again. The effect carries the platform URL
                        // plus the session cookie and two header cookies built for the platform's
                        // domain.
                        setState { copy(isLoading = true) }
                        verifyCookieExpirationUsecase()
                        val platformInfo = getSelectedPlatformUsecase().firstOrNull()
                        val url = platformInfo?.urlWithProtocol
                        // Read again after the verify call, so UpdateCookieRequired is sent only
                        // if a cookie is available by then.
                        val cookie = getCookieUsecase().firstOrNull()
                        if (platformInfo != null && cookie != null && url != null) {
                            val domain = platformInfo.constructPlatformDomainFromConfig()
                            val xRequestedWithCookieValue =
                                coreConfig.variant.apiConfig.xRequestedWithValue

                            val xAppVersionCookie = getXAppVersionCookie(domain)
                            val xRequestedWithCookie =
                                getXRequestedWithCookie(domain, xRequestedWithCookieValue)
                            setEffect(
                                MainContract.Effect.UpdateCookieRequired(
                                    url,
                                    listOf(
                                        cookie,
                                        xAppVersionCookie,
                                        xRequestedWithCookie,
                                    )
                                )
                            )
                        }
                        // Cleared whether or not the effect was sent, so a missing platform, URL
                        // or cookie leaves the screen out of loading with no navigation.
                        setState { copy(isLoading = false) }
                    }
                }
            } else {
                val platformInfo =
                    getSelectedPlatformUsecase().firstOrNull()
                // A logged-out user who has a selected platform but no finished onboarding has the
                // selection reset to null.
                if (!onboardingPreference.onBoardingShown && platformInfo != null) {
                    selectPlatformUsecase(null)
                }

                // Runs on every logged-out emission, before the state is set.
                migratePlatformIfNeededUseCase()
                setState {
                    copy(
                        isLoggedIn = false,
                        shouldShowOnBoarding = shouldShowWizardUsecase(),
                        notificationPermissionIsSelected = onboardingPreference.notificationPermissionIsSelected
                    )
                }
                // Example: logged out with the wizard due gives shouldShowOnBoarding true and
                // NavigateToOnboarding; otherwise the effect is NavigateToLogin.
                if (shouldShowWizardUsecase()) {
                    setEffect(MainContract.Effect.NavigateToOnboarding)
                } else {
                    setEffect(MainContract.Effect.NavigateToLogin)
                }
            }
        }.launchIn(viewModelScope)
    }
}
