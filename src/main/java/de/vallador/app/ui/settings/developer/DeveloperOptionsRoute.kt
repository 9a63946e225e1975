/*
 * Registers the developer options screen as a navigation destination, showing
 * DeveloperOptionsScreen and popping the back stack when that screen asks to go back.
 */
package de.vallador.app.ui.settings.developer

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.vallador.app.ui.navigation.BaseRoute

object DeveloperOptionsRoute : BaseRoute() {
    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
    ) {
        // The back stack entry is not read here; the screen gets only the back callback.
        DeveloperOptionsScreen(
            onBack = {
                navController.popBackStack()
            },
        )
    }
}
