/*
 * Renders one saved search term as a card that can be swiped from end to start to reveal a delete
 * action. Tapping the card writes the term into both query states and sets shouldRequest to true.
 * Tapping the revealed end background passes the term to onHistoryItemRemoved.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.charlex.compose.RevealDirection
import de.charlex.compose.RevealSwipe
import de.charlex.compose.rememberRevealState
import de.vallador.app.ui.theme.AppTheme

@Composable
fun LazyItemScope.HistoryItem(
    items: List<String>,
    index: Int,
    query: MutableState<String>,
    queryToSearch: MutableState<String>,
    shouldRequest: MutableState<Boolean>,
    onHistoryItemRemoved: (String) -> Unit
) {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    val text = items[index]
    // Remembered for this item's slot in the composition, so the swipe position survives
    // recomposition.
    val revealState = rememberRevealState()
    // closeOnBackgroundClick is false, so tapping delete leaves the card open. The test tag
    // carries the index; for example, the third item gets historyItem2.
    RevealSwipe(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).semantics { testTag = "historyItem$index" }, directions = setOf(RevealDirection.EndToStart), onContentClick = {
        query.value = text
        queryToSearch.value = text
        shouldRequest.value = true
    }, onBackgroundEndClick = {
        onHistoryItemRemoved(text)
    }, onCollapseClick = null, onSwipeStart = null, closeOnBackgroundClick = false, shape = MaterialTheme.shapes.large, backgroundCardEndColor = AppTheme.colors.error, backgroundCardStartColor = AppTheme.colors.background, state = revealState, hiddenContentEnd = { HistoryDeleteIcon(index) }, content = { HistoryItemContent(query, text, queryToSearch, shouldRequest) })
}
