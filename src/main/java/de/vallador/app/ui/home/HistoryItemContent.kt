/*
 * Renders one history entry as a full-width clickable row showing a history icon and the past
 * query. A tap hands the shared query, query-to-search and request-flag states to
 * HistoryItemClickAction, which overwrites them with this entry.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.theme.AppTheme

@Composable
internal fun HistoryItemContent(
    query: MutableState<String>,
    queryHistory: String,
    queryToSearch: MutableState<String>,
    shouldRequest: MutableState<Boolean>
) {
    // Background and clickable come before padding, so the colored, tappable area also covers the
    // 16dp by 8dp padding.
    Row(modifier = Modifier.fillMaxSize().background(AppTheme.colors.background).clickable(onClick = HistoryItemClickAction(queryHistory, query, queryToSearch, shouldRequest)).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        Icon(Icons.Default.History, contentDescription = null)
        // This padding puts a 16dp gap between icon and text, and another 16dp after the text.
        Text(queryHistory, modifier = Modifier.padding(horizontal = 16.dp), color = AppTheme.colors.primary)
    }
}
