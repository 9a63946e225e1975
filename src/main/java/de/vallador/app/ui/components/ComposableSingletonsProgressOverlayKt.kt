package de.vallador.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The [Composable] singleton lambdas that are used by the [ProgressOverlay].
 *
 */
internal object ComposableSingletonsProgressOverlayKt {
    //<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
    @JvmField
    internal var lambda1: @Composable () -> Unit = { ProgressOverlay(Modifier) }
    //</editor-fold>
}
