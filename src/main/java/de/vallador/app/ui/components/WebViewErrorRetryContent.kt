/*
 * Draws a retry button's content for WebViewErrorContent inside the caller's row: a localized
 * retry label in the theme's body style, then a refresh icon. It also has a sample that renders
 * WebViewErrorContent for error code 404.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme

/**
 * Content of a retry button for [WebViewErrorContent]: the retry text followed by a refresh icon.
 */
//<editor-fold defaultstate="collapsed" desc="Compose Parameter Initialization">
@Composable
internal fun RowScope.WebViewErrorRetryContent() {
        Text(text = stringResource(id = R.string.server_error_msg_cta),
            style = AppTheme.typography.body)
        // The icon has a null contentDescription because the text beside it already names the
        // action. Its 8 dp start padding keeps it apart from the label.
        Icon(imageVector = Icons.Default.Autorenew,
            contentDescription = null,
            modifier = Modifier.padding(start = 8.dp))
}

/**
 * Only errorCode is passed, so every other WebViewErrorContent parameter keeps its default.
 */
@Composable
internal fun WebViewErrorContentSample() { WebViewErrorContent(errorCode = 404) }
//</editor-fold>
