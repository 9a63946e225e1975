/*
 * Keeps the user's session state (selected platform, login and refresh tokens, session cookie and
 * consent) in UserPreference and mirrors each value in a state flow, from which login and
 * consent-prompt state are derived. Onboarding flags are read and written straight through
 * OnboardingPreference. Login, logout, cookie verification, cookie refresh and teaser loading run
 * under one Mutex. The private helpers called inside that lock (requestCookie, cleanUp) take no
 * lock themselves, so locked code calls logout with shouldLock = false. Each setter writes the
 * preference first and then its flow, and init loads the stored values when the repository is
 * built.
 */
package de.vallador.shared.data.repository

import de.vallador.shared.CorePushNotificationClient
import de.vallador.shared.data.KMMCookieManager
import de.vallador.shared.data.network.Constants
import de.vallador.shared.data.network.PlatformApi
import de.vallador.shared.data.network.login.LoginRequest
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.network.login.RefreshTokenRequest
import de.vallador.shared.data.network.platform.BrandDTO
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.preferences.search.SearchRepository
import de.vallador.shared.data.preferences.user.UserPreference

import io.github.aakira.napier.Napier
import io.ktor.http.parseServerSetCookieHeader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

class UserRepository(
    private val onboardingPreference: OnboardingPreference,
    private val userPreference: UserPreference,
    private val platformApi: PlatformApi,
    private val corePushNotificationClient: CorePushNotificationClient,
    private val searchRepository: SearchRepository,
) {

    /**
     * Public and mutable, but inside this class it only changes through onPlatformSelected and
     * reloadPlatformData, which keep it equal to userPreference.platformData.
     */
    val platformDataFlow = MutableStateFlow<PlatformData?>(null)

    private val _cookieFlow = MutableStateFlow<String?>(null)

    /**
     * Each non-null change of the raw cookie is replaced by the result of checkAndGetCookie, which
     * rereads the stored cookie and may refresh it, return null or log out. A null cookie passes
     * through without taking the lock.
     */
    var cookieFlow: Flow<String?> = _cookieFlow.map { cookie ->
        if (cookie != null) {
            checkAndGetCookie()
        } else {
            null
        }
    }

    val loginTokenFlow = MutableStateFlow<String?>(null)

    val refreshTokenFlow = MutableStateFlow<String?>(null)

    private val consentApprovedFlow = MutableStateFlow<Boolean?>(null)

    private val mutex: Mutex = Mutex()

    /**
     * Consent must be exactly true; a null consent, as after logout or before any answer, counts
     * as not logged in.
     */
    private val isLoggedIn: Flow<Boolean> = combine(
        platformDataFlow,
        loginTokenFlow,
        _cookieFlow,
        consentApprovedFlow,
    ) { platformData, loginToken, cookie, consentApproved ->
        platformData != null && loginToken != null && cookie != null && consentApproved == true
    }.distinctUntilChanged()

    /**
     * Same first three conditions as isLoggedIn, but consent is null or false. So the two flows
     * are never true together, and once platform, token and cookie are all present exactly one of
     * them is true.
     */
    val shouldShowConsent: Flow<Boolean> = combine(
        platformDataFlow,
        loginTokenFlow,
        _cookieFlow,
        consentApprovedFlow,
    ) { platformData, loginToken, cookie, consentApproved ->
        platformData != null && loginToken != null && cookie != null && consentApproved != true
    }.distinctUntilChanged()

    init {
        // Pre fill flows with the stored values
        platformDataFlow.value = getSelectedPlatform()
        loginTokenFlow.value = getLoginToken()
        refreshTokenFlow.value = getRefreshToken()
        _cookieFlow.value = getCookie()
        consentApprovedFlow.value = getConsent()
    }

    fun isLoggedIn(): Flow<Boolean> {
        return isLoggedIn
    }

    fun shouldShowWizard(): Boolean {
        return !onboardingPreference.onBoardingShown
    }

    fun endWizard() {
        onboardingPreference.onBoardingShown = true
    }

    fun isNotificationPermissionSelected(): Boolean {
        return onboardingPreference.notificationPermissionIsSelected
    }

    fun selectNotificationSelected() {
        onboardingPreference.notificationPermissionIsSelected = true
    }


    fun clearOnboardingCache() {
        onboardingPreference.onBoardingShown = false
        onboardingPreference.notificationPermissionIsSelected = false
    }

    /**
     * Besides the token, the cookie and consent flows are reloaded from preferences so the
     * combined flows see stored values that fit the new token. In cleanUp these reloaded values
     * are then cleared by setConsent(null) and setCookie(null).
     */
    private fun setLoginToken(loginToken: String?) {
        userPreference.loginToken = loginToken
        loginTokenFlow.value = loginToken
        _cookieFlow.value = getCookie()
        consentApprovedFlow.value = getConsent()
    }

    /**
     * Under the lock, the stored Set-Cookie header is parsed and checked against the platform's
     * cookie store. It is refreshed when it expires within MILLIS_PER_HOUR of now, or when the
     * store holds a different value for the same name. Example, taking the constant as one hour: a
     * cookie expiring at 11:15 checked at 10:30 gives 10:15 < 10:30, so a new cookie is requested.
     */
    suspend fun verifyCookie() {
        Napier.d("verifyCookie before lock")
        mutex.withLock {
            Napier.d("verifyCookie before in lock")
            val cookie = getCookie()
            // Returning from inside withLock leaves verifyCookie and still releases the mutex.
            if (cookie == null) return
            val serverCookie = parseServerSetCookieHeader(cookie)
            val platformData = userPreference.platformData
            val urlWithProtocol = platformData?.urlWithProtocol
            if (urlWithProtocol != null) {
                val savedCookie =
                    KMMCookieManager().getCookie(urlWithProtocol, serverCookie.name)
                // Runs before the expiry checks, so push attributes are updated on every call
                // where a platform URL is stored, even if no refresh follows.
                updatePushNotificationAttributes(platformData)
                val expiresTimestamp = serverCookie.expires?.timestamp
                Napier.d("verifyCookie expiresTimestamp $expiresTimestamp")
                if (expiresTimestamp == null) {
                    return
                }
                // Make sure that cookie expires at least before one hour and is the same with extracted
                if (expiresTimestamp - Constants.MILLIS_PER_HOUR >= Clock.System.now()
                        .toEpochMilliseconds() &&
                    (savedCookie == null || savedCookie == serverCookie.value)
                ) {
                    return
                }
                // If cookie is expired, try to request for a new one
                Napier.d("Request cookie on verifyCookie")
                // Passing true accepts consent through the API as well. The mutex is already held
                // and is not reentrant, so logout must skip locking here or it would suspend
                // forever.
                val requestedCookie = requestCookie(approveSilently = true)
                if (requestedCookie == null) {
                    Napier.d("verifyCookie logout")
                    logout(shouldLock = false)
                }
            }
        }
    }

    /**
     * Applies the same expiry and store checks as verifyCookie but returns the cookie to use. It
     * does not update push attributes, and it limits refresh requests through lastCookieCheck.
     */
    internal suspend fun checkAndGetCookie(): String? {
        Napier.d("checkAndGetCookie before lock")
        return mutex.withLock {
            Napier.d("checkAndGetCookie in lock")
            val cookie = getCookie()
            if (cookie == null) {
                return@withLock null
            } else {
                val serverCookie = parseServerSetCookieHeader(cookie)
                val platformData = userPreference.platformData
                val urlWithProtocol = platformData?.urlWithProtocol
                if (urlWithProtocol != null) {
                    val savedCookie = KMMCookieManager().getCookie(
                        urlWithProtocol,
                        serverCookie.name
                    )
                    val expiresTimestamp = serverCookie.expires?.timestamp
                    Napier.d("checkAndGetCookie expiresTimestamp $expiresTimestamp")
                    // With no expiry the caller gets null, although the stored cookie stays in
                    // place.
                    if (expiresTimestamp == null) {
                        return@withLock null
                    }
                    // Make sure that cookie expires at least before one hour
                    if (expiresTimestamp - Constants.MILLIS_PER_HOUR >= Clock.System.now()
                            .toEpochMilliseconds() &&
                        (savedCookie == null || savedCookie == serverCookie.value)
                    ) {
                        Napier.d("checkAndGetCookie is not expired")
                        return@withLock cookie
                    } else {
                        // Request a new cookie at most once every five seconds
                        val readyForCheck =
                            (userPreference.lastCookieCheck + 5000) < Clock.System.now()
                                .toEpochMilliseconds()
                        if (readyForCheck) {
                            userPreference.lastCookieCheck = Clock.System.now().toEpochMilliseconds()
                            Napier.d("checkAndGetCookie Request cookie on check and get cookie")
                            val requestedCookie = requestCookie(approveSilently = true)
                            if (requestedCookie == null) {
                                Napier.d("checkAndGetCookie logout")
                                logout(shouldLock = false)
                            }
                            return@withLock requestedCookie
                        } else {
                            Napier.d("checkAndGetCookie readyForCheck = $readyForCheck")
                            return@withLock cookie
                        }
                    }
                }
            }
            // Reached only when the stored platform has no urlWithProtocol.
            return@withLock null
        }
    }

    fun onPlatformSelected(platform: PlatformData?) {
        userPreference.platformData = platform
        platformDataFlow.value = platform
    }

    suspend fun searchPlatform(query: String): List<PlatformData> {
        return platformApi.searchPlatform(query)
    }

    /**
     * A non-empty token is stored before the cookie is fetched. If the cookie request then fails,
     * logout clears that token again. Success needs both a token and a cookie.
     */
    suspend fun login(
        username: String,
        password: String,
        platformData: PlatformData
    ): Boolean {
        mutex.withLock {
            val loginResponse = platformApi.login(LoginRequest(username, password, platformData.url))

            val loginToken = loginResponse?.token

            if (!loginToken.isNullOrEmpty()) {
                setLoginToken(loginToken)
            }

            val refreshToken = loginResponse?.refreshToken

            var cookie: String? = null

            if (!refreshToken.isNullOrEmpty()) {
                setRefreshToken(refreshToken)
                println("Request cookie on login")
                // approveSilently stays false, so consent is not accepted through the API;
                // shouldShowConsent drives the prompt instead.
                cookie = requestCookie()
                if (cookie == null) {
                    logout(shouldLock = false)
                }
            }

            val success = (!loginToken.isNullOrEmpty() && cookie != null)

            // For platforms without a disclaimer, consent is stored as approved here, so
            // isLoggedIn can turn true without the consent prompt.
            if (!platformData.showDisclaimer) {
                approveConsent()
            }

            return success
        }
    }

    /**
     * The default locks. Callers that already hold the mutex pass false and clean up directly.
     */
    suspend fun logout(shouldLock: Boolean = true) {
        Napier.d("logout shouldLock=$shouldLock")
        if (!shouldLock) {
            cleanUp()
            return
        }
        mutex.withLock {
            cleanUp()
        }
    }

    /**
     * isLocked only says some coroutine holds the mutex, not that this caller does. In that case
     * cleanup runs without waiting; otherwise it runs under the lock. The refresh token is still
     * cleared locally, only not invalidated on the server.
     */
    suspend fun logoutAndExcludeInvalidatingRefreshToken() {
        if (mutex.isLocked) {
            cleanUp(excludeInvalidatingRefreshToken = true)
        } else {
            mutex.withLock {
                cleanUp(excludeInvalidatingRefreshToken = true)
            }
        }
    }

    /**
     * Takes no lock, unlike login and logout.
     */
    suspend fun approveConsent() {
        setConsent(true)
        updatePushNotificationAttributes(userPreference.platformData)
    }

    private fun getSelectedPlatform(): PlatformData? {
        return userPreference.platformData
    }

    fun reloadPlatformData() {
        platformDataFlow.value = getSelectedPlatform()
    }

    private fun getConsent(): Boolean? {
        return userPreference.consent
    }

    private fun updatePushNotificationAttributes(platformData: PlatformData?) {
        corePushNotificationClient.shouldUpdatePlatformAttributes(platformData)
    }

    /**
     * Holding the mutex keeps this request from running while a login, cookie refresh or logout is
     * in progress.
     */
    suspend fun getTeaserBrands(): List<BrandDTO> {
        return mutex.withLock {
            return@withLock platformApi.requestTeaserBrands()
        }
    }

    /**
     * The API result becomes the stored consent, so a refused call flips isLoggedIn off and
     * shouldShowConsent on. On refusal the push attributes are cleared.
     */
    private suspend fun approveConsentSilently(cookie: String?): Boolean {
        val approved = platformApi.acceptConsent(cookie)
        setConsent(approved)
        if (!approved) {
            updatePushNotificationAttributes(null)
        }
        return approved
    }

    private fun getCookie(): String? {
        return userPreference.cookie
    }

    private fun setCookie(cookie: String?) {
        userPreference.cookie = cookie
        _cookieFlow.value = cookie
    }

    /**
     * Without a refresh token it returns null and leaves the stored cookie unchanged. Otherwise
     * the response, even null, overwrites the stored cookie and its flow. A non-null cookie is
     * also written to the platform cookie store when a URL is known. Consent is accepted before
     * any of this storing.
     */
    private suspend fun requestCookie(approveSilently: Boolean = false): String? {
        val refreshToken: String = getRefreshToken() ?: return null
        val cookie = platformApi.requestCookie(RefreshTokenRequest(refreshToken))
        if (approveSilently) {
            approveConsentSilently(cookie)
        }
        if (cookie != null) {
            userPreference.platformData?.urlWithProtocol?.let {
                KMMCookieManager().storeCookie(it, cookie)
            }
        }
        setCookie(cookie)
        return cookie
    }

    private fun getLoginToken(): String? {
        return userPreference.loginToken
    }

    private fun getRefreshToken(): String? {
        return userPreference.refreshToken
    }

    private fun setRefreshToken(refreshToken: String?) {
        userPreference.refreshToken = refreshToken
        refreshTokenFlow.value = refreshToken
    }

    private fun setConsent(approved: Boolean?) {
        userPreference.consent = approved
        consentApprovedFlow.value = approved
    }

    /**
     * The server invalidation has to come first because it needs the refresh token that
     * setRefreshToken(null) removes. After that, every session value is cleared locally, push
     * attributes are reset and saved search queries are deleted.
     */
    private suspend fun cleanUp(excludeInvalidatingRefreshToken: Boolean = false) {
        Napier.d("cleanUp excludeInvalidatingRefreshToken=$excludeInvalidatingRefreshToken")
        if (!excludeInvalidatingRefreshToken) {
            val refreshToken = getRefreshToken()
            if (refreshToken != null) {
                platformApi.invalidateToken(RefreshTokenRequest(refreshToken))
            }
        }

        setRefreshToken(null)
        setLoginToken(null)
        setConsent(null)
        setCookie(null)
        updatePushNotificationAttributes(null)
        searchRepository.removeAllSearchQueries()
        Napier.d("cleanUp end")
    }

}
