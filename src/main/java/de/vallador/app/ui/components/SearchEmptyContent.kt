package de.vallador.app.ui.components

import androidx.compose.runtime.Composable

/**
 * Item content for [Search] that draws nothing.
 */
//<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun SearchEmptyContent(value: Any?) {
}
//</editor-fold>
