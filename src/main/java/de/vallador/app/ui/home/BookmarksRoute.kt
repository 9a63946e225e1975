/*
 * Shows the bookmarks web page inside a toolbar, taking its URL, cookie and error-page flag from
 * the shared home view model. The route carries a reselected flag and a timestamp.
 * getRouteWithArgument fills both, so every new navigation gets fresh argument values, and when
 * reselected is true that restarts the effect in Content, which steps the web view back one page
 * after a delay. Back presses use the web history first and only then pop the navigation stack. A
 * loaded URL containing "/home" hands off to HomeRoute and clears the back stack.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavDeepLink
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object BookmarksRoute : BaseRoute() {

    private const val ARGUMENT_RESELECTED_KEY = "reselected"
    private const val ARGUMENT_RESELECTED_MILLIS_KEY = "argument_reselected_millis_key"

    override val deepLinks: List<NavDeepLink>
        get() = listOf(navDeepLink {
            // The deep link uses the same pattern as the route, so a URI matching the route string
            // opens this destination.
            uriPattern = route
        })

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(ARGUMENT_RESELECTED_KEY) {
                type = NavType.BoolType
            },
            navArgument(ARGUMENT_RESELECTED_MILLIS_KEY) {
                type = NavType.LongType
            }
        )

    /**
     * The brace placeholders are what getRouteWithArgument replaces, so the keys here must match
     * the two declared in arguments.
     */
    override val route: String
        get() = "${super.route}?" +
                "$ARGUMENT_RESELECTED_KEY={$ARGUMENT_RESELECTED_KEY}&" +
                "$ARGUMENT_RESELECTED_MILLIS_KEY={$ARGUMENT_RESELECTED_MILLIS_KEY}"

    /**
     * The current time makes each generated route distinct even when the flag repeats. For
     * example, two taps both give reselected=true but different millis values, so the effect keys
     * in Content still change.
     */
    fun getRouteWithArgument(reselected: Boolean): String {
        return route.replace("{$ARGUMENT_RESELECTED_KEY}", "$reselected")
            .replace("{$ARGUMENT_RESELECTED_MILLIS_KEY}", "${System.currentTimeMillis()}")
    }

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {

        // If arguments is null, both values are null, and the effect then does nothing because
        // reselected is not true.
        val reselected = backStackEntry.arguments?.getBoolean(ARGUMENT_RESELECTED_KEY)
        val reselectedMillis = backStackEntry.arguments?.getLong(ARGUMENT_RESELECTED_MILLIS_KEY)

        val viewModel = rememberViewModel { getKoinInstance<HomeViewModel>() }
        val state = viewModel.viewState.collectAsState()
        val context = LocalContext.current
        val webViewNavigator = rememberWebViewNavigator()
        // Updated from onUrlUpdated and used to decide whether the toolbar shows the back label.
        var currentUrl by remember { mutableStateOf("") }
        val scope = rememberCoroutineScope()

        val onLogoutInvoked = { viewModel.setEvent(HomeContract.Event.Logout) }

        ToolbarComponent(
            title = stringResource(R.string.navigation_item_favorites),
            showBackIcon = webViewNavigator.canGoBack,
            showBackLabel = currentUrl.contains("/offer/"),
            onBackPressed = {
                if (webViewNavigator.canGoBack) {
                    // Web history takes precedence over leaving the destination.
                    webViewNavigator.navigateBack()
                } else {
                    navController.popBackStack()
                }
            },
            navController = navController
        ) {
            WebPageContent(
                url = appendLanguageCode(state.value.bookmarksUrl, context),
                cookie = state.value.cookies.firstOrNull(),
                navigator = webViewNavigator,
                onUrlUpdated = { loadedUrl ->
                    currentUrl = loadedUrl

                    if (loadedUrl.contains("/home")) {
                        // Popping up to and including the start destination means back cannot
                        // return to this screen after the handoff.
                        navController.navigate(HomeRoute.route) {
                            popUpTo(navController.graph.findStartDestination().id) {
                                inclusive = true
                            }
                        }
                    }
                },
                onLogoutInvoked = onLogoutInvoked,
                dummyErrorPageEnabled = state.value.dummyErrorPageEnabled
            )
        }

        // Keying on the millis as well restarts the effect on each reselection, even when
        // reselected was already true.
        LaunchedEffect(key1 = reselected, key2 = reselectedMillis) {
            if (reselected == true) {
                // Launched in the remembered scope, not the effect scope, so a key change does not
                // cancel a pending step-back; it ends only when this composable leaves
                // composition.
                scope.launch {
                    // wait a second, then step back in the web view if possible
                    delay(1000)

                    if (webViewNavigator.canGoBack) {
                        webViewNavigator.navigateBack()
                    }
                }
            }
        }
    }
}
