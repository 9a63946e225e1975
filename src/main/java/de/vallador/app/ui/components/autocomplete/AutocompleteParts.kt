/*
 * Supplies small composables for the autocomplete search: an item renderer that ignores its value,
 * a dimmed search icon, and a sample of QuerySearch with fixed arguments. They share no state and
 * need no call order.
 */
package de.vallador.app.ui.components.autocomplete

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import de.vallador.app.ui.theme.AppTheme

/**
 * Item content for the autocomplete search that draws nothing.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun AutocompleteEmptyContent(value: Any?) {
}
/**
 * The icon is decorative, so a null contentDescription keeps accessibility services from
 * announcing it. Its tint is the theme primary at 60% alpha.
 */
@Composable
internal fun AutocompleteSearchIcon() {
        Icon(
            imageVector = Icons.Filled.Search,
            tint = AppTheme.colors.primary.copy(alpha = 0.6f),
            contentDescription = null
        )
}
/**
 * onQueryChanged discards every new value, so the query passed in always stays "text".
 */
@Composable
internal fun QuerySearchSample() {
        QuerySearch(
            modifier = Modifier
                .wrapContentHeight()
                .background(Color.Cyan),
            query = "text",
            label = "Title",
            isError = false,
            requestFocusOnInit = false,
            onQueryChanged = {}
        )
}
