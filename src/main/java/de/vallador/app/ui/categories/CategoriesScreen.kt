/*
 * Shows the category tree from the view model's state as a collapsible list with pull-to-refresh.
 * CategoriesScreen collects the view state, ties the refresh indicator to its loading flag and
 * turns header toggles into CollapseStateChanged events. CollapsableLazyColumn keeps no state
 * besides scroll position: it draws one header per category and, only for sections whose collapsed
 * flag is false, one row per subcategory. A section opens or closes only once the view model emits
 * a state with that category's flag changed, because a tap only sends the event.
 */
package de.vallador.app.ui.categories

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.shared.data.network.Constants
import de.vallador.shared.ui.categories.CategoriesContract
import de.vallador.shared.ui.categories.CategoriesViewModel
import de.vallador.shared.ui.categories.Category

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CategoriesScreen(
    viewModel: CategoriesViewModel,
    onRefreshInvoked: () -> Unit,
    onCategorySelected: (categoryName: String, categoryUrl: String) -> Unit
) {
    // collectAsState makes this composable recompose on every new view state, so categories and
    // loading below always come from the same emission.
    val viewState = viewModel.viewState.collectAsState()
    val state = viewState.value
    val categories = state.categories
    val loading = state.isLoading

    // The indicator's spinning is driven only by isLoading; onRefresh just calls the callback, so
    // the spinner appears only after the caller's refresh makes the view model set isLoading.
    val pullRefreshState = rememberPullRefreshState(refreshing = loading, onRefresh = onRefreshInvoked)

    CollapsableLazyColumn(
        sections = categories,
        onCategorySelected = onCategorySelected,
        onCategoryCollapsedStateChanged = { category: Category ->
            viewModel.setEvent(CategoriesContract.Event.CollapseStateChanged(category))
        },
        refreshing = loading,
        pullRefreshState = pullRefreshState
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CollapsableLazyColumn(
    sections: List<Category>,
    onCategorySelected: (String, String) -> Unit,
    onCategoryCollapsedStateChanged: (Category) -> Unit,
    refreshing: Boolean,
    pullRefreshState: PullRefreshState,
    modifier: Modifier = Modifier,
) {
    // Remembered here, so scroll position survives recompositions caused by collapse toggles and
    // refreshed data.
    val state = rememberLazyListState()

    // pullRefresh sits on the enclosing Box, so the pull gesture is caught over the whole area,
    // including when the list is empty and only the message shows.
    Box(
        modifier = Modifier
            .pullRefresh(pullRefreshState)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .semantics {
                    testTag = CBAccessibilityIdentifiers.Categories.MainScreen.LIST.fullIdentifier
                },
            state = state,
        ) {
            // Each category adds one header item, followed by its subcategory items when it is
            // expanded; a collapsed section adds only its header.
            sections.forEachIndexed { idx, item ->
                val isCollapsed = item.collapsed
                // Header keys come from list position, so a header whose index stays the same
                // keeps its key even if a different category now sits there.
                item(key = "header_$idx") {
                    Row(
                        modifier = Modifier
                            .clickable {
                                // Leaf categories open directly, others toggle their subcategory list
                                if (item.subcategories.isEmpty()) {
                                    // A category without subcategories reports its own name and
                                    // url, since there is nothing to expand.
                                    onCategorySelected(item.name, item.url)
                                } else {
                                    onCategoryCollapsedStateChanged(item)
                                }
                            }
                            .semantics {
                                // Tags are numbered by section position, e.g. the third header
                                // gets the CATEGORY identifier followed by "_2".
                                testTag =
                                    CBAccessibilityIdentifiers.Categories.MainScreen.CATEGORY.fullIdentifier + "_$idx"
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = item.name,
                            modifier = Modifier
                                .padding(vertical = 12.dp, horizontal = 16.dp)
                                .weight(1f),

                            color = AppTheme.colors.primary,
                            style = AppTheme.typography.bodyBold
                        )

                        // Only expandable headers get an arrow, which matches the click handler
                        // that toggles only these.
                        if (item.subcategories.isNotEmpty()) {
                            // Down means the section can be opened, up means it is open and can be
                            // closed.
                            val icon =
                                if (isCollapsed) Icons.Filled.KeyboardArrowDown
                                else Icons.Filled.KeyboardArrowUp
                            Icon(
                                imageVector = icon,
                                contentDescription = "",
                                tint = AppTheme.colors.primary,
                                modifier = Modifier
                                    .padding(end = 16.dp)
                            )
                        }
                    }
                    // A collapsed header draws its own full-width divider; an open one relies on
                    // the indented dividers under each child row instead.
                    if (isCollapsed) {
                        Divider()
                    }

                }

                // isCollapsed was read from the category before the header item, so the header
                // arrow and this branch always agree for one state.
                if (!isCollapsed) {
                    itemsIndexed(item.subcategories) { childIdx: Int, child: Category ->
                        Row(
                            modifier = Modifier
                                .clickable {
                                    // The parent's name is paired with the child's url, e.g. a tap
                                    // on child "Drinks" under "Food" reports ("Food", Drinks url).
                                    onCategorySelected(item.name, child.url)
                                }
                                .padding(vertical = 12.dp)
                                .semantics {
                                    // childIdx restarts at zero in every expanded section, so the same
                                    // SUBCATEGORY tag can appear once per open section at the same
                                    // time.
                                    testTag =
                                        CBAccessibilityIdentifiers.Categories.MainScreen.SUBCATEGORY.fullIdentifier + "_$childIdx"
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This 32dp indent matches the divider's start padding below, so child
                            // rows and their separators line up.
                            Spacer(Modifier.size(32.dp))
                            // A child whose name equals Constants.ALL_OFFERS_TAG is shown with a
                            // localized title, not its raw name.
                            Text(
                                text = if (child.name == Constants.ALL_OFFERS_TAG)
                                    stringResource(id = R.string.lbl_all_category_offers_title)
                                else child.name,
                                modifier = Modifier.weight(1f),
                                color = AppTheme.colors.primary_1,
                                style = AppTheme.typography.body,
                            )
                        }
                        // Indented by 32dp to line up with the child text after the spacer.
                        Divider(modifier = modifier.padding(start = 32.dp))
                    }
                }
            }
        }

        // The message is hidden while refreshing, so an empty list during loading shows only the
        // spinner.
        if (sections.isEmpty() && !refreshing) {
            Text(
                text = stringResource(id = R.string.msg_generic_error_refreshing),
                modifier = Modifier
                    .padding(horizontal = 30.dp)
                    .align(Alignment.Center)
                    .semantics {
                        testTag =
                            CBAccessibilityIdentifiers.Categories.MainScreen.NO_DATA.fullIdentifier
                    },
                textAlign = TextAlign.Center
            )
        }

        // Placed last in the Box, so it draws above the list and the message.
        PullRefreshIndicator(
            refreshing = refreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            backgroundColor = AppTheme.colors.background,
            contentColor = AppTheme.colors.platformPrimary,
        )
    }
}
