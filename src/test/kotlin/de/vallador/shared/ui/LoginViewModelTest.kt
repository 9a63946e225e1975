/*
 * Exercises LoginViewModel through its events and reads the outcome from its view state, its
 * effects and the requests the backend recorded. open resolves a new view model and, given a
 * subdomain, selects that platform and waits until design and texts are loaded and loading has
 * ended. send posts an event and drains the main looper, so the state can be checked straight
 * away. The cases cover search debouncing, platform data, failed and successful login, consent,
 * going back, input checks and the brand display switch.
 */
package de.vallador.shared.ui

import android.os.Looper
import de.vallador.app.utils.Constants
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.config.OperatingSystem
import de.vallador.shared.config.createConfig
import de.vallador.shared.domain.ShowBrandsAsImageUsecase
import de.vallador.shared.domain.UpdateBrandsAsImageUsecase
import de.vallador.shared.ui.login.LoginContract.BrandDisplay
import de.vallador.shared.ui.login.LoginContract.Effect
import de.vallador.shared.ui.login.LoginContract.Event
import de.vallador.shared.ui.login.LoginViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginViewModelTest : AppTest() {

    /**
     * A getter, so it reads whichever view model open stored last.
     */
    private val state get() = login.viewState.value
    private lateinit var login: LoginViewModel

    /**
     * Used where the reaction must already show once the main looper is idle, as with the input
     * checks; results that depend on the network are awaited with until instead.
     */
    private fun send(event: Event) {
        login.setEvent(event)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun requests(path: String) = backend.requests.filter { it.path == path }

    /**
     * The platform comes from the search use case, so the selection gets the same PlatformData
     * that a search returns.
     */
    private fun open(sub: String? = null): LoginViewModel {
        login = viewModel()
        if (sub != null) {
            login.setEvent(Event.PlatformSelected(platform(sub)))
            until("$sub loaded") { state.platformDesign != null && state.platformTexts != null && !state.isLoading }
        }
        return login
    }

    @Test
    fun searchWaitsForThreeCharactersAndTheDebounce() {
        open()
        // A first search warms up the HTTP client, so an early search from the view model shows.
        platform("acme")
        // Drops the warm-up search so that the checks below count only requests the view model
        // makes.
        backend.clearRequests()
        // With two characters, no find request may be recorded even after a second of main-looper
        // time.
        login.setEvent(Event.SearchPlatform("ac"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(requests("/api/platform/find").isEmpty())

        login.setEvent(Event.SearchPlatform("acme"))
        // After 600 ms of looper time and a real one-second sleep, the state must already show a
        // search in progress, while the backend must still have recorded no find request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        Thread.sleep(1000)
        assertTrue(state.searchInProgress)
        assertTrue(requests("/api/platform/find").isEmpty())

        until("suggestions") { state.suggestions.isNotEmpty() }
        assertEquals(listOf("acme.standin.test", "acme-retail.standin.test"), state.suggestions.map { it.url })
        assertFalse(state.searchInProgress)
        // A single find request with the full term shows that "ac" was never sent and "acme" was
        // not sent twice.
        assertEquals(listOf("term=acme"), requests("/api/platform/find").map { it.query })
    }

    @Test
    fun selectedPlatformBringsLinksDesignAndBrands() {
        open("acme")
        assertEquals("https://acme.standin.test/login", state.loginUrl)
        assertEquals("https://acme.standin.test/meta/imprint", state.legalNoticeUrl)
        assertEquals("https://acme.standin.test/meta/privacy", state.privacyUrl)
        assertEquals("https://acme.standin.test/meta/termsofuse", state.termsOfUseUrl)
        assertFalse(state.isAssociate)
        assertEquals("#FFFFFF", state.platformDesign!!.design.headerMobile.backgroundColor)
        // Brands are not part of what open waits for, so they get their own wait.
        until("brands") { state.brands.isNotEmpty() }
        assertEquals(listOf("Nordica Sport", "Lumo Casa", "Vela Travel"), state.brands.map { it.label })
        assertEquals(setOf("it", "en"), state.platformTexts!!.keys)
    }

    @Test
    fun failedLoginMarksTheInput() {
        open("acme")
        // Collected only after the platform has loaded, so the list must hold the login result
        // alone.
        val effects = login.effects()
        login.setEvent(Event.LoginPressed("anna@acme.test", "wrong"))
        until("failure") { effects.isNotEmpty() }
        assertEquals(listOf(Effect.LoginFailed), effects)
        assertTrue(state.isInvalidInput)
        assertFalse(state.isLoading)
    }

    @Test
    fun loginSignsIn() {
        open("acme")
        val effects = login.effects()
        // The spaces around the e-mail must not stop the sign-in.
        login.setEvent(Event.LoginPressed(" anna@acme.test ", "Anna-pass1"))
        until("signed in") { Effect.UserSignedIn in effects }
        assertFalse(state.isInvalidInput)
        assertFalse(state.showConsent)
    }

    @Test
    fun consentPageGetsTheSessionAndAcceptingSignsIn() {
        // For borealis the login must stop at the consent step: the state shows consent and holds
        // the session cookie first, and UserSignedIn may only come after AcceptConsent.
        open("borealis")
        val effects = login.effects()
        login.setEvent(Event.LoginPressed("carla@borealis.test", "Carla-pass3"))
        until("consent") { state.showConsent && state.cookies.isNotEmpty() }
        assertTrue(state.cookies[0].startsWith("${stubs.backend.BackendStandIn.COOKIE}="))
        assertEquals(listOf("app_xappversion", "app_xrequestedwith"), state.cookies.drop(1).map { it.substringBefore('=') })
        assertFalse(Effect.UserSignedIn in effects)

        login.setEvent(Event.AcceptConsent)
        until("signed in") { Effect.UserSignedIn in effects }
        assertFalse(state.showConsent)
    }

    @Test
    fun backToSelectionClearsThePlatform() {
        // cometa must report SAML once loaded; going back must reset the platform, the SAML flag,
        // brands, design and texts together.
        open("cometa")
        until("SAML flag") { state.isSAML }
        login.setEvent(Event.BackToSelection)
        until("cleared") { state.platform == null && !state.isSAML }
        assertTrue(state.brands.isEmpty())
        assertNull(state.platformDesign)
        assertNull(state.platformTexts)
    }

    @Test
    fun emailAndPasswordAreCheckedBeforeAnyRequest() {
        open("acme")
        // Each malformed address must be marked both by CheckEmail and by LoginPressed, with the
        // password still valid. ClearInvalidStates between the two keeps one check from carrying
        // into the next.
        for (email in listOf("anna", "anna@acme", "anna@.test", "anna acme@acme.test", "anna@acme.test.")) {
            send(Event.CheckEmail(email))
            assertTrue(email, state.isInvalidEmail)
            send(Event.ClearInvalidStates)
            send(Event.LoginPressed(email, "Anna-pass1"))
            assertTrue(email, state.isInvalidEmail && state.isInvalidInput && !state.isInvalidPassword)
        }
        // Dots, plus, underscore, percent and hyphen in the local part, and a hyphenated
        // subdomain, must all pass.
        for (email in listOf("anna@acme.test", "a.b+c_d%e-f@sub-1.acme.test")) {
            send(Event.CheckEmail(email))
            assertFalse(email, state.isInvalidEmail)
        }
        // A password of only spaces counts as invalid, and the valid e-mail stays unmarked.
        send(Event.LoginPressed("anna@acme.test", "  "))
        assertTrue(state.isInvalidPassword && state.isInvalidInput && !state.isInvalidEmail)
        send(Event.ClearInvalidStates)
        assertFalse(state.isInvalidEmail || state.isInvalidInput)
        // After a further second of looper time, none of the rejected logins above may have
        // reached /api/login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(requests("/api/login").isEmpty())
    }

    @Test
    fun brandsShowAsImagesOnlyWhenSwitchedOnInABuildWithExperimentalFeatures() {
        open()
        val update = koin<UpdateBrandsAsImageUsecase>()
        assertEquals(BrandDisplay.TEXT, state.brandDisplay)
        update(true)
        until("images") { state.brandDisplay == BrandDisplay.IMAGE }
        update(false)
        until("text") { state.brandDisplay == BrandDisplay.TEXT }

        // A LIVE build has no experimental features: the switch stays on, brands stay text.
        update(true)
        restartApp()
        // A LIVE config without an override replaces CoreConfig in the restarted graph before open
        // resolves the new view model.
        val live = createConfig(BuildVariant.LIVE, Constants.configCountry, BackendEnvironment.PRODUCTION, null, OperatingSystem.ANDROID, "1")
        loadKoinModules(module { single<CoreConfig> { live } })
        open()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The stored switch still reads true, so the TEXT display must come from the build config
        // and not from the preference.
        assertTrue(runBlocking { koin<ShowBrandsAsImageUsecase>()().first() })
        assertEquals(BrandDisplay.TEXT, state.brandDisplay)
    }
}
