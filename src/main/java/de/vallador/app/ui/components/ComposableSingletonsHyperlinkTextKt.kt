package de.vallador.app.ui.components

import androidx.compose.runtime.Composable

/**
 * The [Composable] singleton lambdas that are used by the [HyperlinkText].
 *
 */
//<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
@Composable
internal fun HyperlinkTextSample() {
        HyperlinkText(text = "I have a link part here in the middle",
            links = mapOf("link" to "someUrl"))
}
//</editor-fold>
