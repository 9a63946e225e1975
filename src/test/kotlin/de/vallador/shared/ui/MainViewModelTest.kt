/*
 * Checks the first route MainViewModel sends for each stored situation: onboarding not yet shown,
 * onboarding done with no session, a signed-in session, and a session whose stored web cookie has
 * lapsed. Each case sets the preferences and, where needed, restarts the app so the graph starts
 * from them. It then waits for the first effect and compares the state flags.
 */
package de.vallador.shared.ui

import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.ui.main.MainContract.Effect
import de.vallador.shared.ui.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MainViewModelTest : AppTest() {

    @Test
    fun firstRunGoesToOnboarding() {
        val viewModel = viewModel<MainViewModel>()
        val effects = viewModel.effects()
        until("a route") { effects.isNotEmpty() }
        assertEquals(listOf(Effect.NavigateToOnboarding), effects)
        assertTrue(viewModel.viewState.value.shouldShowOnBoarding)
    }

    @Test
    fun withoutSessionGoesToLogin() {
        koin<OnboardingPreference>().onBoardingShown = true
        val viewModel = viewModel<MainViewModel>()
        val effects = viewModel.effects()
        until("a route") { effects.isNotEmpty() }
        assertEquals(listOf(Effect.NavigateToLogin), effects)
        assertFalse(viewModel.viewState.value.isLoggedIn)
    }

    @Test
    fun withSessionGoesToHome() {
        // The restart makes the view model start from the stored session, as a new launch would.
        signIn()
        restartApp()
        val viewModel = viewModel<MainViewModel>()
        val effects = viewModel.effects()
        until("a route") { effects.isNotEmpty() }
        assertEquals(listOf(Effect.NavigateToHome), effects)
        assertTrue(viewModel.viewState.value.isLoggedIn)
    }

    @Test
    fun sessionWithLapsedCookieGetsANewCookieForThePages() {
        signIn()
        // The stored web cookie has run out and was checked a moment ago, so no renewal is due.
        val preference = koin<UserPreference>()
        // Only the Expires attribute is moved to a past date; the rest of the stored cookie stays
        // as issued.
        val lapsed = preference.cookie!!.replace(Regex("Expires=[^;]+"), "Expires=Thu, 01 Jan 2015 00:00:00 GMT")
        preference.cookie = lapsed
        preference.lastCookieCheck = System.currentTimeMillis()
        restartApp()

        val viewModel = viewModel<MainViewModel>()
        val effects = viewModel.effects()
        // Waiting for isLoading to drop as well lets the renewal settle before the stored cookie
        // is read below.
        until("a route") { effects.isNotEmpty() && !viewModel.viewState.value.isLoading }

        // single fails unless exactly one effect was sent, so the lapsed cookie must yield just
        // UpdateCookieRequired, carrying the platform URL and the newly stored cookie followed by
        // the app cookies.
        val update = effects.single() as Effect.UpdateCookieRequired
        assertEquals("https://acme.standin.test", update.url)
        val renewed = koin<UserPreference>().cookie!!
        assertTrue(renewed != lapsed && renewed.startsWith("${stubs.backend.BackendStandIn.COOKIE}="))
        assertEquals(renewed, update.cookies[0])
        assertEquals(listOf("app_xappversion", "app_xrequestedwith"), update.cookies.drop(1).map { it.substringBefore('=') })
    }
}
