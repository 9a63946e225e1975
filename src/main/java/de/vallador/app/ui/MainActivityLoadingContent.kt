package de.vallador.app.ui

import androidx.compose.runtime.Composable
import de.vallador.app.ui.components.ProgressOverlay

/**
 * The loading content that is used by the [MainActivity] while its state is loading.
 *
 */
@Composable
internal fun MainActivityLoadingContent() {
        // Only the overlay is drawn; nothing from the loaded state is shown yet.
        ProgressOverlay()
}
