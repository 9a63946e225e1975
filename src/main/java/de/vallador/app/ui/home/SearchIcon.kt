/*
 * Draws a clickable search icon tinted with the theme's primary color. A tap with non-empty text
 * sets shouldRequest to true, copies the text into queryToSearch and then sends a Search event
 * carrying it to the view model, in that order.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import de.vallador.app.ui.theme.AppTheme
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

class SearchIcon(
    private val searchViewModel: SearchViewModel,
    private val query: MutableState<String>,
    private val shouldRequest: MutableState<Boolean>,
    private val queryToSearch: MutableState<String>,
) {

    @Composable operator fun invoke() {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null,
            modifier = Modifier.clickable {
                // Empty text is ignored, so no state changes and no blank search event is sent.
                if (query.value.isNotEmpty()) {
                    shouldRequest.writeShouldRequest(true)
                    queryToSearch.writeQueryToSearch(query.value)
                    searchViewModel.setEvent(SearchContract.Event.Search(query.value))
                }
            },
            tint = AppTheme.colors.primary
        )
    }
}
