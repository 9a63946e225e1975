/*
 * Shows a full-height bottom sheet where the user looks up a login platform, first as a static
 * placeholder screen and then as a live search. A local flag decides which of the two is drawn:
 * tapping the placeholder row swaps in the shared Search component for the rest of the sheet's
 * life. Query text goes out through onQueryChanged, and suggestions plus the loading flag come
 * back in through LoginContract.State. A picked result is passed up unchanged through
 * onItemSelected, and dismissing the sheet calls onDismiss.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.vallador.app.R
import de.vallador.app.ui.components.Search
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.ui.login.LoginContract

import dev.jeziellago.compose.markdowntext.AutoSizeConfig
import dev.jeziellago.compose.markdowntext.MarkdownText

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchPlatformModal(
    state: LoginContract.State,
    onItemSelected: (PlatformData) -> Unit,
    onQueryChanged: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Switches the sheet from placeholder to live search. Nothing in this function sets it back to
    // false, so once it is true the placeholder does not return while this composition is kept.
    var enableSearchField by remember { mutableStateOf(false) }
    // Holds the sheet height last reported by layout. It stays 0.dp until the first layout pass,
    // which is why the fraction below falls back to a fixed value.
    var componentHeight by remember { mutableStateOf(0.dp) }
    val localDensity = LocalDensity.current
    // Once the sheet has been measured, leave 30.dp free above it
    val modalFraction = if (componentHeight == 0.dp) 0.95f else (componentHeight - 30.dp) / componentHeight
    val modifier = Modifier
        .fillMaxHeight(modalFraction)
        .onGloballyPositioned { coordinates ->
            componentHeight = with(localDensity) { coordinates.size.height.toDp() }
        }
    // With partial expansion skipped, the sheet opens straight to its expanded height and has no
    // half-height resting position.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = AppTheme.colors.secondary7,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both blocks test the same flag, so exactly one of them is drawn at a time.
            if(!enableSearchField) {
                Text(
                    text = stringResource(R.string.lbl_platform_search_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    color = AppTheme.colors.background_1,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.bodyBold
                )

                // This row only looks like a text field: it takes no input, and a tap anywhere
                // inside its padded, rounded area turns on the real search field.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(top = 16.dp)
                        .clickable {
                            enableSearchField = true
                        }
                        .background(
                            color = AppTheme.colors.primary_5.copy(alpha = .15f),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 16.dp)
                        .height(50.dp)
                        .semantics(mergeDescendants = false) {
                            // The tag lets UI tests find and tap the placeholder row.
                            testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_FIELD.fullIdentifier
                        },
                ) {
                    Icon(
                        imageVector = Icons.Filled.Search,
                        contentDescription = null,
                        tint = AppTheme.colors.primary.copy(alpha = 0.6f)
                    )
                    // The hint is rendered as markdown for its formatting only. Link detection is
                    // off and the link movement method is disabled, so the example domain shows as
                    // plain text. Auto-sizing shrinks the text from 16 down to 10 in steps of 1 to
                    // keep it on one line.
                    MarkdownText(
                            markdown = stringResource(R.string.lbl_search_platform_hint, "benefit-portal.example"),
                            modifier = Modifier,
                            color = AppTheme.colors.primary.copy(alpha = 0.6f),
                            maxLines = 1,
                            style = AppTheme.typography.body.copy(
                                color = AppTheme.colors.primary.copy(alpha = 0.6f)
                            ),
                            autoSizeConfig = AutoSizeConfig(
                                minTextSize = 10,
                                maxTextSize = 16,
                                granularityTextSize = 1,
                            ),
                            disableLinkMovementMethod = true,
                            linkifyMask = 0
                    )
                }

                Divider(
                    color = AppTheme.colors.primary7,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                )

                // The weight gives the empty-state view all the column height left below the
                // divider.
                SearchPlatformEmptyState(
                    modifier = Modifier.weight(1f)
                )
            }
            if (enableSearchField) {
                // Both values are read from state on each recomposition, so new results show up as
                // soon as the caller updates state.
                val suggestions = state.suggestions
                val searchInProgress = state.searchInProgress
                // Suggestions and the loading flag are read from state on every recomposition, so
                // results come from whoever handles onQueryChanged. Clearing the query hands it an
                // empty query, which drops the results and any pending search.
                Search(
                    modifier = Modifier,
                    result = suggestions,
                    queryLabel = stringResource(R.string.lbl_search_platform_hint, "benefit-portal.example"),
                    searchInProgress = searchInProgress,
                    onItemSelected = onItemSelected,
                    onQueryChanged = onQueryChanged,
                    onClearPressed = { onQueryChanged("") },
                ) { item ->
                    // Each result row is drawn by the sheet's own item renderer.
                    SearchPlatformItem(item)
                }
            }
        }
    }
}
