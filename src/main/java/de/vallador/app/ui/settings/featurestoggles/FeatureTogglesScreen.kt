package de.vallador.app.ui.settings.featurestoggles

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent

/**
 * Stateless screen: every state value and action arrives from the caller, and the back action is
 * forwarded unchanged.
 */
@Composable
fun FeatureToggleScreen(
    showQrButton: Boolean,
    onBackPressed: () -> Unit,
    onShowQrButton: () -> Unit,
    onOnboardingCacheCleared: () -> Unit,
) {
    ToolbarComponent(
        stringResource(id = R.string.android_settings_web_to_native),
        false,
        onBackPressed = { onBackPressed() },
        content = {
        }
    )
}
