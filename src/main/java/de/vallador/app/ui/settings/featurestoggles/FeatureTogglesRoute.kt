/*
 * Builds the feature-toggle settings destination by obtaining two view models and feeding a
 * stateless screen with state and callbacks. The QR-button flag flows from the feature-toggle view
 * model's state into the screen. Taps flow back as events: the toggle goes to the feature-toggle
 * view model, and clearing the onboarding cache goes to the main view model.
 */
package de.vallador.app.ui.settings.featurestoggles

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel
import de.vallador.shared.ui.settings.featurestoggles.FeatureTogglesViewModel
import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract

/**
 * Settings destination that wires the feature-toggle view model and the main view model into the
 * stateless FeatureTogglesScreen.
 */
object FeatureTogglesRoute : BaseRoute() {

    /**
     * Back navigation only pops the nav controller's back stack; backStackEntry is not read here.
     */
    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
    ) {
        // Each view model is created through a factory lambda that calls getKoinInstance and is
        // handed to rememberViewModel.
        val featureTogglesViewModel = rememberViewModel { getKoinInstance<FeatureTogglesViewModel>() }
        val mainViewModel = rememberViewModel { getKoinInstance<MainViewModel>() }

        // Reading collectAsState().value during composition makes a new viewState recompose this
        // route and pass the updated flag down.
        FeatureTogglesScreen(
            showQrButton = featureTogglesViewModel.viewState.collectAsState().value.showQrButton,
            onBackPressed = { navController.popBackStack() },
            onShowQrButton = { featureTogglesViewModel.setEvent(FeaturesTogglesContract.Event.ShowQrButtonStateChanged) },
            onOnboardingCacheCleared = { mainViewModel.setEvent(MainContract.Event.ClearOnboardingCache) },
        )
    }
}
