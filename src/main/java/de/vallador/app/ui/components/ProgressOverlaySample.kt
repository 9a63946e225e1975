package de.vallador.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A sample [ProgressOverlay] with its default alpha.
 */
//<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
@Composable
internal fun ProgressOverlaySample() { ProgressOverlay(Modifier) }
//</editor-fold>
