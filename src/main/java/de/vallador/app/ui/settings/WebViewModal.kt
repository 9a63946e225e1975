/*
 * Shows a web page under a toolbar and links the page's navigation to the app's navigation. The
 * last URL the page reports is kept in state. That URL decides whether the toolbar shows a back
 * label, and a change to it can send the app to the home route or reload an account page. Back
 * presses walk the web history first and dismiss the modal only when there is no history left. The
 * cookie and the error-page flag come from the home view model's state, and logout and cookie
 * checks go back to it as events.
 */
package de.vallador.app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.home.HomeRoute
import de.vallador.app.ui.home.OffersRoute
import de.vallador.app.ui.navigation.TabsLocalNavHostController
import de.vallador.app.ui.utils.JSBridge
import de.vallador.app.ui.utils.model.JavaScriptData
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.utils.JSLoader
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Composable
internal fun WebViewModal(
    controller: NavHostController?,
    url: String,
    title: String,
    onDismiss: () -> Unit,
    homeViewModel: HomeViewModel = object : KoinComponent {
        // When no view model is passed, an anonymous KoinComponent injects one.
        val value: HomeViewModel by inject()
    }.value
) {
    val tabController = TabsLocalNavHostController.current
    val webViewNavigator = rememberWebViewNavigator()
    val onLogoutInvoked: () -> Unit = {
        homeViewModel.setEvent(HomeContract.Event.Logout)
    }

    // Starts empty, so isOfferPage stays false until the page reports its first URL.
    var currentUrl by remember { mutableStateOf("") }
    var isReloaded by remember { mutableStateOf(false) }
    val homeState by homeViewModel.viewState.collectAsState()
    val isOfferPage = currentUrl.contains("/offer/")
    // Keyed on the navigator and onDismiss, so the lambda is rebuilt only when one of them
    // changes. For example, after following two links canGoBack is true and back returns one page;
    // on the first page it calls onDismiss.
    val onBackPressed = remember(webViewNavigator, onDismiss) {
        {
            if (webViewNavigator.canGoBack) {
                webViewNavigator.navigateBack()
            } else {
                onDismiss()
            }
        }
    }

    ToolbarComponent(
        title = title,
        showSettingsIcon = false,
        showBackLabel = isOfferPage,
        onBackPressed = onBackPressed
    ) {
        // Only the first cookie is passed on, and an empty list gives null.
        val cookie: String? = homeState.cookies.firstOrNull()
        val context = LocalContext.current
        val javaScriptData = JavaScriptData(url, JSLoader.loadJS(context, JSBridge.JS_SETTINGS_FILE_SCRIPT))

        WebPageContent(
            url = url,
            cookie = cookie,
            javaScriptData = javaScriptData,
            navigator = webViewNavigator,
            navigateToMap = {
                tabController.navigate(OffersRoute.route) {
                    // With a null controller no popUpTo is applied, and the offers route is simply
                    // pushed onto the tab stack.
                    controller?.graph?.let { navGraph ->
                        navGraph.findStartDestination().let { startDestination ->
                            popUpTo(startDestination.id) { inclusive = true }
                        }
                    }
                }
            },
            onUrlUpdated = { newUrl ->
                currentUrl = newUrl
                if (newUrl.contains("/home")) {
                    // Checked before the account case, so a URL holding both "/home" and
                    // "/account/id/" goes home.
                    controller?.navigate(HomeRoute.route) {
                        // controller is non-null here because the outer call was guarded by ?. and
                        // popping inclusive of the start destination clears the back stack below
                        // home.
                        popUpTo(controller.graph.findStartDestination().id) {
                            inclusive = true
                        }
                    }
                } else if (currentUrl.contains("/account/id/")) {
                    // Reload the account page once, then reset the flag for the next load
                    if (!isReloaded) {
                        isReloaded = true
                        // Reloading fires onUrlUpdated again with the same account URL; the
                        // flag makes that second call reset instead of reloading, so each visit
                        // reloads exactly once.
                        webViewNavigator.reload()
                    } else isReloaded = false
                }
            },
            onResetMap = {
                homeViewModel.setEvent(HomeContract.Event.VerifyCookie)
            },
            onLogoutInvoked = onLogoutInvoked,
            dummyErrorPageEnabled = homeState.dummyErrorPageEnabled
        )
    }
}
