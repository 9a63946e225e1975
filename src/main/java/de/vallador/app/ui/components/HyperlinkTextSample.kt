package de.vallador.app.ui.components

import androidx.compose.runtime.Composable

/**
 * A sample [HyperlinkText] with one link.
 */
//<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
@Composable
internal fun HyperlinkTextSample() {
        // "link" occurs once in the text, so exactly that word becomes the link.
        HyperlinkText(text = "I have a link part here in the middle",
            links = mapOf("link" to "someUrl"))
}
//</editor-fold>
