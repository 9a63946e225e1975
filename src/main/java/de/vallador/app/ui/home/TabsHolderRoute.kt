package de.vallador.app.ui.home

import android.webkit.CookieManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import de.vallador.app.ui.login.LoginRoute
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.navigation.LocalNavHostController
import de.vallador.app.ui.utils.observeAsState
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
        val lifecycleState = LocalLifecycleOwner.current.lifecycle.observeAsState()
        // Each time the screen returns to resumed, the cookie is checked again; the event fires on
        // any recomposition while the last lifecycle event is still ON_RESUME.
        if (lifecycleState.value == Lifecycle.Event.ON_RESUME)
            viewModel.setEvent(HomeContract.Event.VerifyCookie)
        if (state.value.cookies.isNotEmpty()) {
            // Every cookie string in state is written for homeUrl, so web views under that URL
            // share the session.
            state.value.cookies.forEach {
                CookieManager.getInstance().setCookie(state.value.homeUrl, it)
            }
        }
        // Runs on every recomposition while logged out, so popping and navigating can repeat until
        // the route leaves composition; the pop keeps this screen off the back stack under login.
        if (!state.value.isLoggedIn) {
            router.popBackStack()
            router.navigate(LoginRoute.route)
        }
        TabsHolderPage(viewModel = viewModel)

    }
}
