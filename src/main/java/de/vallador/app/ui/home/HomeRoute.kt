/*
 * Shows the home screen as a toolbar around a web view that loads the view model's home URL after
 * appendLanguageCode, together with a cookie and an injected script. The collected view state
 * supplies the title and the error-page flag. The URLs the web view reports choose the title and
 * the back label, and they trigger one reload on reaching the home page. Back presses step through
 * the web history before popping the nav stack, and view-model effects step through it before
 * reloading.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.JSBridge
import de.vallador.app.ui.utils.model.JavaScriptData
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.utils.JSLoader
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

import kotlinx.coroutines.flow.collectLatest

object HomeRoute : BaseRoute() {
    override val route: String = "home_route"

    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
        homeViewModel: HomeViewModel
    ) {
        val state by homeViewModel.viewState.collectAsState()

        val context = LocalContext.current
        val navigator = rememberWebViewNavigator()
        // Starts empty, so until the web view reports a URL neither "/appindex" nor "/offer/"
        // matches and the title comes from the view state alone.
        var currentUrl by remember { mutableStateOf("") }
        // Lets onUrlChanged tell the URL report caused by its own reload apart from a fresh
        // arrival; without it every "/home" report would reload again, endlessly.
        var isReloaded by remember { mutableStateOf(false) }

        val onLogoutInvoked: () -> Unit = {
            homeViewModel.setEvent(HomeContract.Event.Logout)
        }

        // The "/appindex" check comes first, so an associate user on an appindex page still gets
        // the appindex title.
        val title = when {
            currentUrl.contains("/appindex") -> stringResource(R.string.appindex_title)
            state.isAssociate -> stringResource(
                R.string.navigation_item_home_title_association,
                state.platformName
            )

            else -> stringResource(R.string.navigation_item_home_title, state.platformName)
        }

        val isOffer = currentUrl.contains("/offer/")
        ToolbarComponent(
            title = title,
            showBackIcon = navigator.canGoBack,
            showBackLabel = isOffer,
            onBackPressed = {
                if (navigator.canGoBack) {
                    navigator.navigateBack()
                } else {
                    navController.popBackStack()
                }
            },
            navController = navController
        ) {
            val url = appendLanguageCode(state.homeUrl, context)
            // Only the first cookie is passed on; an empty list yields null.
            val cookie = state.cookies.firstOrNull()
            // The script is tied to homeUrl plus "/home" as is, while the page itself loads the
            // language-adjusted url.
            val javaScriptData = JavaScriptData(
                url = state.homeUrl + "/home",
                jsScript = JSLoader.loadJS(context, JSBridge.JS_HOME_FILE_SCRIPT)
            )

            val onOffersInvoked: () -> Unit = {
                navController.navigate(OffersRoute.route) {
                    // Popping up to and including the start destination leaves the offers screen
                    // without this screen beneath it, so going back from offers does not return
                    // here.
                    popUpTo(navController.graph.findStartDestination().id) {
                        inclusive = true
                    }
                }
            }
            // Keyed on navigator so the same callback survives recomposition; it reads and writes
            // through the delegated states, so it always sees their current values.
            val onUrlChanged: (String) -> Unit = remember(navigator) {
                { url ->
                    currentUrl = url
                    // Reload the home page once after reaching it; the flag is reset on any other page
                    if (currentUrl.contains("/home") && !isReloaded) {
                        isReloaded = true
                        navigator.reload()
                    } else {
                        isReloaded = false
                    }
                }
            }
            WebPageContent(
                url = url,
                cookie = cookie,
                javaScriptData = javaScriptData,
                navigator = navigator,
                navigateToMap = onOffersInvoked,
                onUrlUpdated = onUrlChanged,
                onLogoutInvoked = onLogoutInvoked,
                dummyErrorPageEnabled = state.dummyErrorPageEnabled
            )
        }

        // Any effect from the view model steps the web view back, or reloads it when there is no history
        LaunchedEffect(Unit) {
            // The effect's value is never read. collectLatest cancels unfinished handling of an
            // earlier effect when a newer one arrives.
            homeViewModel.effect
                .collectLatest {
                    if (navigator.canGoBack) {
                        navigator.navigateBack()
                    } else {
                        navigator.reload()
                    }
                }
        }
    }
}
