/*
 * Drives a login screen by turning UI events into state updates and one-shot effects through
 * injected use cases. Events arrive through handleEvents, which validates input and launches
 * coroutines on viewModelScope for platform search and selection, QR scanning, login, consent and
 * logout. Each result is written back with setState or setEffect. The init block collects several
 * use-case flows for the view model's lifetime, so state also changes whenever those flows emit.
 * The selected-platform flow triggers loading of brands, design and texts, and isLoading is shared
 * across paths, some of which rely on a later flow emission to clear it.
 */
package de.vallador.shared.ui.login

import de.vallador.shared.config.CoreConfig
import de.vallador.shared.domain.AcceptConsentUsecase
import de.vallador.shared.domain.AuthorizationUsecase
import de.vallador.shared.domain.ExperimentalFeaturesEnabledUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetPlatformDesignUsecase
import de.vallador.shared.domain.GetPlatformTextsUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.GetTeaserBrandsUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.IsPlatformUsesSamlFlowUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.SearchPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.domain.ShouldShowConsentUsecase
import de.vallador.shared.domain.ShowBrandsAsImageUsecase
import de.vallador.shared.domain.ShowScanIconUsecase
import io.ktor.http.Url
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Constructor parameters declared without val are read only in the init block, where their flows
 * are subscribed once.
 */
class LoginViewModelImp(
    private val selectPlatformUsecase: SelectPlatformUsecase,
    private val searchPlatformUsecase: SearchPlatformUsecase,
    private val authorizationUsecase: AuthorizationUsecase,
    private val logoutUsecase: LogoutUsecase,
    private val acceptConsentUsecase: AcceptConsentUsecase,
    private val getTeaserBrandsUsecase: GetTeaserBrandsUsecase,
    private val getPlatformDesignUsecase: GetPlatformDesignUsecase,
    private val getPlatformTextsUsecase: GetPlatformTextsUsecase,
    private val isPlatformUsesSamlFlowUsecase: IsPlatformUsesSamlFlowUsecase,
    internal val experimentalFeaturesEnabledUsecase: ExperimentalFeaturesEnabledUsecase,
    showBrandsAsImageUsecase: ShowBrandsAsImageUsecase,
    showScanIconUsecase: ShowScanIconUsecase,
    isLoginUseCase: IsLoginUsecase,
    getSelectedPlatformUseCase: GetSelectedPlatformUsecase,
    shouldShowConsentUsecase: ShouldShowConsentUsecase,
    getCookieUsecase: GetCookieUsecase,
    internal val coreConfig: CoreConfig
) : LoginViewModel() {

    /**
     * Holds the latest search coroutine so that a new query can cancel a pending debounce or
     * in-flight search; it stays null until the first query of three or more characters.
     */
    private var searchJob: Job? = null

    /**
     * Only suggestions is passed explicitly; every other field takes the State constructor's
     * defaults.
     */
    override fun setInitialState(): LoginContract.State {
        return LoginContract.State(
            suggestions = emptyList()
        )
    }

    override fun handleEvents(event: LoginContract.Event) {
        when (event) {
            is LoginContract.Event.PlatformSelected -> {
                // The spinner wraps only the suspending select call; the selected-platform flow in
                // init reacts to the new platform separately.
                viewModelScope.launch {
                    setState { viewState.value.copy(isLoading = true) }
                    selectPlatformUsecase(event.platform)
                    setState { viewState.value.copy(isLoading = false) }
                }
            }

            is LoginContract.Event.SearchPlatform -> {
                searchPlatform(event)
            }

            is LoginContract.Event.LoginPressed -> {
                loginEventHandle(event)
            }

            LoginContract.Event.ScanSelected -> {
                // Nothing in this class switches searchMode back from SCAN.
                setState { viewState.value.copy(searchMode = LoginContract.SearchMode.SCAN) }
            }

            is LoginContract.Event.ScanResult -> {
                onScanResultHandle(event)
            }

            LoginContract.Event.BackToSelection -> {
                viewModelScope.launch {
                    // A null selection makes the selected-platform flow clear brands, design and
                    // texts.
                    selectPlatformUsecase(null)
                }
            }

            LoginContract.Event.AcceptConsent -> {
                // The consent dialog hides and the spinner shows at once, and isLoading is not
                // cleared in this branch.
                setState { viewState.value.copy(isLoading = true, showConsent = false) }
                viewModelScope.launch {
                    delay(2000)
                    acceptConsentUsecase()
                }
            }

            LoginContract.Event.Logout -> {
                // The spinner stays until logoutUsecase returns.
                setState { viewState.value.copy(isLoading = true, showConsent = false) }
                viewModelScope.launch {
                    logoutUsecase()
                    setState { viewState.value.copy(isLoading = false) }
                }
            }

            LoginContract.Event.BrandCollapseStateChanged -> {
                // Each event flips the flag, so two events restore the original value.
                setState { viewState.value.copy(brandsCollapsed = !viewState.value.brandsCollapsed) }
            }

            is LoginContract.Event.CheckEmail -> {
                // Only updates the invalid flag; it does not set isInvalidInput, unlike a
                // failed login press.
                setState {
                    viewState.value.copy(isInvalidEmail = event.email.isEmailIsValidFormat().not())
                }
            }

            LoginContract.Event.ClearInvalidStates -> {
                setState {
                    viewState.value.copy(
                        isInvalidEmail = false,
                        isInvalidInput = false
                    )
                }
            }
        }
    }


    private fun onScanResultHandle(event: LoginContract.Event.ScanResult) {
        viewModelScope.launch {
            setState { viewState.value.copy(isLoading = true) }
            try {
                val url = Url(event.qrCodeResult)
                val result = searchPlatformUsecase.invoke(query = url.host)
                if (result.isNotEmpty()) {
                    selectPlatformUsecase(result.first())
                } else {
                    setEffect(LoginContract.Effect.ScanError)
                }
                setState { viewState.value.copy(isLoading = false) }
            } catch (ex: Exception) {
                setState { viewState.value.copy(isLoading = false) }
                setEffect(LoginContract.Effect.ScanError)
            }
        }
    }

    private fun requestBrands() {
        viewModelScope.launch {
            setState { viewState.value.copy(isLoading = true) }
            // This writes the same isLoading flag that login and consent use, so finishing here
            // can clear a spinner started elsewhere.
            val brands = getTeaserBrandsUsecase.invoke()
            setState { viewState.value.copy(brands = brands, isLoading = false) }
        }
    }

    private fun requestPlatformDesign() {
        viewModelScope.launch {
            // Design and texts load concurrently with brands and do not touch isLoading.
            val design = getPlatformDesignUsecase()
            setState { viewState.value.copy(platformDesign = design) }
        }
    }

    private fun requestPlatformTexts() {
        viewModelScope.launch {
            val texts = getPlatformTextsUsecase()
            setState { viewState.value.copy(platformTexts = texts) }
        }
    }

    /**
     * Validation runs on trimmed input, so surrounding whitespace neither fails the email pattern
     * nor counts toward the password length; the password itself is sent as typed. Flags are reset
     * first so only the current failure is shown.
     */
    private fun loginEventHandle(event: LoginContract.Event.LoginPressed) {
        setState {
            viewState.value.copy(
                isInvalidEmail = false,
                isInvalidPassword = false,
                isInvalidInput = false
            )
        }
        val email = event.email.trim()
        val password = event.password.trim()
        when {
            email.isEmailIsValidFormat().not() -> {
                setState {
                    viewState.value.copy(
                        isInvalidEmail = true,
                        isInvalidInput = true
                    )
                }
            }

            // With a minimum of 1, any password that is non-empty after trimming passes; "  "
            // trims to "" and is rejected.
            password.length < MIN_PASSWORD_CHARS -> {
                setState {
                    viewState.value.copy(
                        isInvalidPassword = true,
                        isInvalidInput = true
                    )
                }
            }

            else -> {
                setState { viewState.value.copy(isLoading = true) }

                // Platform is read inside the coroutine; if none is selected the coroutine returns
                // without clearing isLoading.
                viewModelScope.launch {
                    val platform = viewState.value.platform
                    // Once the checks above pass, email and password are both non-blank, so in
                    // practice only a missing platform stops the login here.
                    if (email.isBlank() || password.isBlank() || platform == null) return@launch
                    val success = authorizationUsecase(email, event.password, platform)

                    // A successful login changes nothing here and leaves the result to the isLogin
                    // flow.
                    if (success.not()) {
                        setEffect(LoginContract.Effect.LoginFailed)
                        // On failure, the effect is emitted before LoginEventUpdate is applied to
                        // the state.
                        setState(LoginEventUpdate(this@LoginViewModelImp))
                    }
                }
            }
        }
    }

    private fun searchPlatform(event: LoginContract.Event.SearchPlatform) {
        // Cancelling first means fast typing keeps only the newest query; "abc" followed by "abcd"
        // within 700 ms runs just one search.
        if (searchJob?.isActive == true) {
            searchJob?.cancel()
        }
        // Queries under three characters, for example "ab", clear suggestions and the progress
        // flag without searching.
        if (event.query.length < 3) {
            setState { viewState.value.copy(suggestions = emptyList(), searchInProgress = false) }
        } else {
            searchJob = viewModelScope.launch {
                setState { viewState.value.copy(searchInProgress = true) }
                delay(700) //Simulate debouncing
                val platforms = searchPlatformUsecase.invoke(event.query)
                // Null entries from the use case are dropped before they reach the UI.
                setState { viewState.value.copy(suggestions = platforms.filterNotNull(), searchInProgress = false) }
            }
        }
    }

    private fun String.isEmailIsValidFormat(): Boolean {
        return EMAIL_PATTERN.toRegex().matches(this)
    }

    companion object {
        /**
         * The local part is 1 to 256 characters from letters, digits and + . _ % -. The domain's
         * first label starts with a letter or digit and is at most 65 characters long. It is
         * followed by one or more ".label" parts of up to 26 characters each.
         */
        const val EMAIL_PATTERN = "[a-zA-Z0-9+._%\\-]{1,256}" +
                "@" +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                "(" +
                "\\." +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                ")+"

        const val MIN_PASSWORD_CHARS = 1
    }

    init {
        // Each cookie emission reads the current selection once and is handled only when a
        // platform is selected at that moment.
        getCookieUsecase()
            .onEach { cookie ->
                if (getSelectedPlatformUseCase().first() != null) {
                    SelectedPlatformCookies(getSelectedPlatformUseCase, this@LoginViewModelImp)(cookie)
                }
            }
            .launchIn(viewModelScope)

        isPlatformUsesSamlFlowUsecase()
            .onEach {
                // Every emission is applied, including repeats of the same value.
                setState(SamlStateUpdate(it))
            }
            .launchIn(viewModelScope)

        getSelectedPlatformUseCase()
            .onEach {
                // The old platform is captured before the update so that the id comparison below
                // sees the previous value.
                val currentPlatform = viewState.value.platform
                setState(PlatformStateUpdate(it, this@LoginViewModelImp))

                if (it != null) {
                    // Reloading happens only on a real change: null to id 5 reloads, while id 5
                    // re-emitted as id 5 does not.
                    if (currentPlatform == null || currentPlatform.id != it.id) {
                        requestBrands()
                        requestPlatformDesign()
                        requestPlatformTexts()
                    }
                } else {
                    setState {
                        viewState.value.copy(brands = emptyList(), platformDesign = null, platformTexts = null)
                    }
                }
            }
            .launchIn(viewModelScope)

        // A successful login never resets isLoading itself; the spinner stays until this flow
        // reports the signed-in state or the consent flow reports consent is needed.
        isLoginUseCase()
            .onEach { isLogin ->
                if (isLogin) {
                    // Every true emission sends UserSignedIn again, so repeated emissions repeat
                    // the effect.
                    setEffect(LoginContract.Effect.UserSignedIn)
                } else {
                    // Not logged in state
                    setState {
                        viewState.value.copy(isLoading = false)
                    }
                }
            }
            .launchIn(viewModelScope)

        // When consent is required, progress is cleared here because login and consent acceptance
        // leave isLoading set.
        shouldShowConsentUsecase()
            .onEach { shouldShow ->
                if (shouldShow) {
                    // Only a true value clears loading; a false value leaves isLoading as it is.
                    setState { viewState.value.copy(showConsent = shouldShow, isLoading = false) }
                } else {
                    setState { viewState.value.copy(showConsent = shouldShow) }
                }
            }
            .launchIn(viewModelScope)

        showBrandsAsImageUsecase()
            .onEach { showBrandAsImage ->
                setState(BrandDisplayStateUpdate(this@LoginViewModelImp, showBrandAsImage))
            }
            .launchIn(viewModelScope)

        showScanIconUsecase()
            .onEach { showScanIcon ->
                setState { viewState.value.copy(showScanButton = showScanIcon) }
            }
            .launchIn(viewModelScope)
    }
}
