package de.vallador.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The [Composable] singleton lambdas that are used by the [ProgressOverlay].
 *
 */
//<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
@Composable
internal fun ProgressOverlaySample() { ProgressOverlay(Modifier) }
//</editor-fold>
