package de.vallador.app.ui.components

import androidx.compose.runtime.Composable

/**
 * The [Composable] singleton lambdas that are used by the [Search].
 *
 */
internal object ComposableSingletonsSearchKt {
    //<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
    @JvmField
    internal var lambda1: @Composable (Any?) -> Unit = { it ->
    }
    //</editor-fold>
}
