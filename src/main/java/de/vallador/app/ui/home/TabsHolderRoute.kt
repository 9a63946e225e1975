package de.vallador.app.ui.home

import android.webkit.CookieManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavBackStackEntry
import de.vallador.app.ui.login.LoginRoute
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.navigation.LocalNavHostController
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object TabsHolderRoute : BaseRoute(){
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val router = LocalNavHostController.current
        // The view model instance itself is resolved from Koin
        val viewModel : HomeViewModel = rememberViewModel {
            // An anonymous KoinComponent lets inject() resolve HomeViewModel outside a Koin-aware
            // class.
            object : KoinComponent {
                val value: HomeViewModel by inject()
            }.value
        }
        val state = viewModel.viewState.collectAsState()
        // Each time the screen returns to resumed, the cookie is checked again, once per resume
        // rather than on every recomposition.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            viewModel.setEvent(HomeContract.Event.VerifyCookie)
        }
        if (state.value.cookies.isNotEmpty()) {
            // Every cookie string in state is written for homeUrl, so web views under that URL
            // share the session.
            state.value.cookies.forEach {
                CookieManager.getInstance().setCookie(state.value.homeUrl, it)
            }
        }
        // Runs once each time the state turns to logged out; the pop keeps this screen off the
        // back stack under login.
        LaunchedEffect(state.value.isLoggedIn) {
            if (!state.value.isLoggedIn) {
                router.popBackStack()
                router.navigate(LoginRoute.route)
            }
        }
        TabsHolderPage(viewModel = viewModel)

    }
}
