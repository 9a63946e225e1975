package de.vallador.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.charlex.compose.RevealDirection
import de.charlex.compose.RevealSwipe
import de.charlex.compose.rememberRevealState
import de.vallador.app.ui.theme.AppTheme

/**
 * Builds one history row per index: a reveal-swipe container whose revealed end action removes the
 * entry and whose content click runs a search for it.
 */
class HistoryItemLambda(
    private val items: List<Any?>,
    private val queryDelegate: MutableState<String>,
    private val queryToSearchDelegate: MutableState<String>,
    private val shouldRequestDelegate: MutableState<Boolean>,
    private val onHistoryItemRemoved: Function1<String, Unit>
) : Function4<LazyItemScope?, Int, Composer?, Int, Unit> {
    override fun invoke(scope: LazyItemScope?, index: Int, composer: Composer?, changed: Int) {
        var changed = changed
        // Record whether the scope and the index changed since the last composition
        if ((changed and 0x0006) == 0) {
            changed = changed or (if (composer!!.changed(scope)) 0x0004 else 0x0002)
        }
        // Same for the index in bits 0x30: 0x20 changed, 0x10 unchanged.
        if ((changed and 0x0030) == 0) {
            changed = changed or (if (composer!!.changed(index)) 0x0020 else 0x0010)
        }
        // Skips only when both scope and index are known unchanged (0x2 and 0x10, giving 0x92 with
        // the 0x80 bit set) and the composer allows skipping.
        if ((changed and 0x0093) == 0x0092 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Assumes every history item is a String; any other type throws ClassCastException.
            val text = items.get(index) as String
            val revealState = rememberRevealState()
            // Only end-to-start swipes are allowed, and tapping the revealed background does not
            // close the row, so removal goes through onHistoryItemRemoved.
            RevealSwipe(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).semantics() { testTag = "historyItem$index" }, directions = setOf(RevealDirection.EndToStart), onContentClick = {
                queryDelegate.value = text
                queryToSearchDelegate.value = text
                shouldRequestDelegate.value = true
            }, onBackgroundEndClick = {
                onHistoryItemRemoved(text)
            }, onCollapseClick = null, onSwipeStart = null, closeOnBackgroundClick = false, shape = MaterialTheme.shapes.large, backgroundCardEndColor = AppTheme.colors.error, backgroundCardStartColor = AppTheme.colors.background, state = revealState, hiddenContentEnd = DeleteIconLambda(index), content = HistoryItemContent(queryDelegate, text, queryToSearchDelegate, shouldRequestDelegate))
        }
    }
}
