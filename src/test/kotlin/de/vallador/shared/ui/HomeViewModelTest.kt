/*
 * Drives HomeViewModel after a full sign-in against the test backend. The state must carry the
 * platform name and URLs, the session cookie first with the app's own cookies after it, and the
 * dummy error page flag. A reselect must yield one Reselected effect, and Logout must empty the
 * session and call token invalidation exactly once.
 */
package de.vallador.shared.ui

import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.domain.UpdateDummyErrorPageStateUseCase
import de.vallador.shared.ui.home.HomeContract.Effect
import de.vallador.shared.ui.home.HomeContract.Event
import de.vallador.shared.ui.home.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.BackendStandIn

class HomeViewModelTest : AppTest() {

    @Test
    fun homeCarriesTheSessionAndLogsOut() {
        signIn()
        // Switched on before the view model exists, so the wait below also covers the state
        // picking up this stored flag.
        koin<UpdateDummyErrorPageStateUseCase>()(true)
        val home = viewModel<HomeViewModel>()
        val state = { home.viewState.value }
        until("home state") { state().cookies.isNotEmpty() && state().homeUrl.isNotEmpty() && state().dummyErrorPageEnabled }
        assertEquals("Acme Benefits", state().platformName)
        assertEquals("https://acme.standin.test", state().homeUrl)
        assertEquals("https://acme.standin.test/search", state().searchUrl)
        assertTrue(state().isLoggedIn)
        assertEquals(koin<UserPreference>().cookie, state().cookies[0])
        assertTrue(state().cookies[0].startsWith("${BackendStandIn.COOKIE}="))
        assertEquals(listOf("app_xappversion", "app_xrequestedwith"), state().cookies.drop(1).map { it.substringBefore('=') })

        // Collection starts here, so the list holds only later effects and can be compared with
        // exactly one Reselected.
        val effects = home.effects()
        home.setEvent(Event.OnItemReselected)
        until("reselected") { effects == listOf(Effect.Reselected) }

        home.setEvent(Event.Logout)
        until("logged out") { !state().isLoggedIn && state().cookies.isEmpty() }
        assertEquals(1, backend.requests.count { it.path == "/api/token/invalidate" })
    }
}
