package de.vallador.app.ui.home

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/**
 * Handles a URL reported by search content: records it, drops focus, and may reroute home.
 */
class SearchUrlHandler(
    val isFocused: MutableState<Boolean>,
    val navController: NavHostController,
    val currentUrl: MutableState<String>
): (String) -> Unit {

    override fun invoke(url: String) {
        currentUrl.writeCurrentUrl(url)
        // Clearing focus after a URL is taken hides the focused search UI.
        isFocused.value = false

        // a url leading to the home page returns to the home route with a cleared back stack
        if (url.contains("/home")) {
            navController.navigate(HomeRoute.route) {
                // Popping up to and including the start destination leaves home_route as the only
                // entry.
                popUpTo(navController.graph.findStartDestination().id) {
                    inclusive = true
                }
            }
        }
    }

}
