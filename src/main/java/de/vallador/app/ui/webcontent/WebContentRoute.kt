/*
 * Shows a web page in a toolbar screen as a navigation destination, with the title and starting
 * URL passed as query arguments in the route. routeWithArguments fills the route template, and
 * Content reads both values back from the back stack entry. The page gets the first cookie from
 * the home view model state and a loaded settings script. Each URL change is stored and checked:
 * home URLs leave the web view, and account pages are reloaded once. Back presses step through web
 * history before popping this screen.
 */
package de.vallador.app.ui.webcontent

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.navigation.TabsLocalNavHostController
import de.vallador.app.ui.navigation.toUrlParam
import de.vallador.app.ui.home.HomeRoute
import de.vallador.app.ui.home.OffersRoute
import de.vallador.app.ui.utils.JSBridge
import de.vallador.app.ui.utils.model.JavaScriptData
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.utils.JSLoader
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

object WebContentRoute : BaseRoute() {

    /**
     * These keys are both the placeholder names in the route template and the keys that Content
     * reads from the entry's arguments.
     */
    const val EXTRA_TITLE = "extraTitle"
    const val EXTRA_URL = "extraUrl"

    /**
     * The URL is encoded with toUrlParam and the title with Uri.encode (spaces as %20, which reads
     * back as spaces), so a "&" or "=" in either keeps the query string intact.
     */
    fun routeWithArguments(
        title: String,
        url: String,
    ) = route.replace("{$EXTRA_TITLE}", Uri.encode(title)).replace("{$EXTRA_URL}", url.toUrlParam())

    /**
     * The placeholders in braces are swapped out by routeWithArguments, so the key names here must
     * match the ones it replaces.
     */
    override val route: String
        get() = "${super.route}?$EXTRA_TITLE={$EXTRA_TITLE}&$EXTRA_URL={$EXTRA_URL}"

    /**
     * Both arguments are declared as strings with no default; Content falls back to an empty
     * string when either one is absent.
     */
    override val arguments: List<NamedNavArgument>
        get() =
            listOf(
                navArgument(EXTRA_TITLE) { type = NavType.StringType },
                navArgument(EXTRA_URL) { type = NavType.StringType },
            )


    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
    ) {
        // The view model supplies the cookies and dummyErrorPageEnabled through viewState, and it
        // receives a VerifyCookie event on logout or map reset.
        val homeViewModel: HomeViewModel = rememberViewModel { getKoinInstance<HomeViewModel>() }
        val tabsNavController = TabsLocalNavHostController.current
        val navigator = rememberWebViewNavigator()
        val onLogoutInvoked: () -> Unit = {
            homeViewModel.setEvent(HomeContract.Event.VerifyCookie)
        }
        // This stays the starting URL for the whole screen; pageUrl tracks where the web view is
        // now.
        val url: String = backStackEntry.arguments?.getString(EXTRA_URL) ?: ""

        // Saved across recreation, so the toolbar's back label keeps showing while the last
        // reported URL contains "/offer/".
        var pageUrl by rememberSaveable { mutableStateOf("") }

        // Plain remember, so the flag starts false again whenever this composable is recreated.
        var isReloadTwice by remember {
            mutableStateOf(false)
        }

        val state by homeViewModel.viewState.collectAsState()
        val title: String = backStackEntry.arguments?.getString(EXTRA_TITLE) ?: ""

        ToolbarComponent(
            title = title,
            showBackLabel = pageUrl.contains("/offer/")
            ,
            onBackPressed = {
                if (navigator.canGoBack) {
                    // Web history comes first; the screen is popped only when the web view has no
                    // earlier page.
                    navigator.navigateBack()
                } else {
                    navController.popBackStack()
                }
            },
            content = {
                val sid = state.cookies.firstOrNull()
                val javaScript = JSLoader.loadJS(LocalContext.current, JSBridge.JS_SETTINGS_FILE_SCRIPT)
                val javaScriptData = JavaScriptData(url, javaScript)

                WebPageContent(
                    cookie = sid,
                    url = url,
                    javaScriptData = javaScriptData,
                    navigator = navigator,
                    onUrlUpdated = {
                        pageUrl = it
                        if (pageUrl.contains("/home")) {
                            // Any URL containing "/home" leaves the web view. The back stack is
                            // cleared up to and including the start destination, leaving HomeRoute
                            // as the only entry.
                            navController.navigate(HomeRoute.route) {
                                popUpTo(navController.graph.findStartDestination().id) {
                                    inclusive = true
                                }
                            }
                        } else if(pageUrl.contains("/account/id/")){
                            // Reload once on account pages; the flag skips the navigation caused by that reload
                            if(!isReloadTwice){
                                // For example, the first account URL arrives with the flag false,
                                // so the flag is set and a reload starts. The reload then reports
                                // the URL with the flag true, which clears it without reloading
                                // again.
                                isReloadTwice = true
                                navigator.reload()
                            }else{
                                isReloadTwice = false
                            }
                        }
                    },
                    onResetMap = {
                        homeViewModel.setEvent(HomeContract.Event.VerifyCookie)
                    },
                    dummyErrorPageEnabled = state.dummyErrorPageEnabled,
                    onLogoutInvoked = onLogoutInvoked,
                    navigateToMap = {
                        tabsNavController.navigate(OffersRoute.route) {
                            // The offers route opens on the tabs controller, while the start
                            // destination id comes from this screen's navController graph.
                            popUpTo(navController.graph.findStartDestination().id) {
                                inclusive = true
                            }
                        }
                    }
                )
            }
        )
    }

}
