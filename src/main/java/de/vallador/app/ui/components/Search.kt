/*
 * Wraps AutoCompleteTextView in a full-size box that holds the typed query as local Compose state,
 * so callers supply only the results, a progress flag and callbacks. The caller never owns the
 * query text; it reacts through onQueryChanged and onClearPressed and passes the matching items
 * back as result.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import de.vallador.app.ui.components.autocomplete.AutoCompleteTextView

@Composable
fun <T> Search(
    modifier: Modifier,
    result: List<T>,
    queryLabel: String,
    searchInProgress: Boolean,
    onItemSelected: (T) -> Unit,
    onQueryChanged: (String) -> Unit,
    onClearPressed: () -> Unit,
    itemContent: @Composable (T) -> Unit = {},
) {

    // remember keeps the text across recompositions, but it starts again from empty if Search
    // leaves the composition, and the caller has no way to set it from outside.
    var query by remember { mutableStateOf("") }

    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Each edit updates the local text first and then notifies the caller. Clearing resets
        // the local text and then calls onClearPressed; onQueryChanged is not called for it.
        AutoCompleteTextView(
            modifier = Modifier.fillMaxWidth(),
            query = query,
            queryLabel = queryLabel,
            showProgress = searchInProgress,
            onQueryChanged = { text -> query = text; onQueryChanged(text) },
            onClearPressed = { query = ""; onClearPressed() },
            onItemClick = onItemSelected,
            predictions = result,
            itemContent = itemContent
        )
    }
}
