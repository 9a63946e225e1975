/*
 * Renders a toolbar with a column holding one toggle row and one tappable text row, with no state
 * of its own. It only shows the flag it is given and forwards taps to the caller's callbacks.
 */
package de.vallador.app.ui.settings.featurestoggles

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.settings.developer.ToggleItem
import de.vallador.app.ui.theme.AppTheme

/**
 * Tapping the toggle does not change showQrButton here; the row shows a new value only after the
 * caller recomposes this screen with a different argument.
 */
@Composable
fun FeatureTogglesScreen(
    showQrButton: Boolean,
    onBackPressed: () -> Unit,
    onShowQrButton: () -> Unit,
    onOnboardingCacheCleared: () -> Unit,
) {
    // The padding supplied to the content lambda is applied to the column, so the rows are laid
    // out inside it.
    ToolbarComponent(
        stringResource(id = R.string.android_settings_web_to_native),
        false,
        onBackPressed = { onBackPressed() },
        content = { padding ->
            Column(Modifier.padding(padding)) {
                // The toggle receives the current flag and the raw callback, so each tap sends one
                // event regardless of the current value.
                ToggleItem(stringResource(R.string.android_settings_show_scan_icon), showQrButton, onShowQrButton)
                // The clickable is placed before the 16dp padding and after fillMaxWidth, so the
                // whole full-width row, padding included, reacts to a tap.
                Text(
                    text = stringResource(R.string.android_settings_clear_onboarding_cache),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onOnboardingCacheCleared() }
                        .padding(16.dp),
                    color = AppTheme.colors.primary,
                    style = AppTheme.typography.bodySmallBold,
                )
            }
        }
    )
}
