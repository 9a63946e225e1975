package de.vallador.app.ui

import androidx.compose.runtime.Composable
import de.vallador.app.ui.components.ProgressOverlay

/**
 * The [Composable] singleton lambdas that are used by the [MainActivity].
 *
 */
internal object ComposableSingletonsMainActivityKt {
    //<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
    @JvmField
    internal var lambda1: @Composable () -> Unit = {
        ProgressOverlay()
    }
    //</editor-fold>
}
