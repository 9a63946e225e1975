package de.vallador.app.ui.components

import androidx.compose.runtime.Composable

/**
 * The [Composable] singleton lambdas that are used by the [Search].
 *
 */
//<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun SearchEmptyContent(value: Any?) {
}
//</editor-fold>
