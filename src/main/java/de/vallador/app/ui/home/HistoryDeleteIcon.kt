/*
 * Draws a white delete icon for a history row, with a per-index test tag.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.HistoryDeleteIcon(
    index: Int
) {
    // The index goes into the test tag, so index 2 gives historyItemDelete2. With a null
    // contentDescription, accessibility services read no label for this icon.
    Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.padding(horizontal = 25.dp, vertical = 0.dp).semantics { testTag = "historyItemDelete$index" }, tint = Color.White)
}
