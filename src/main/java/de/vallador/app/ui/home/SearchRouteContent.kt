package de.vallador.app.ui.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.google.accompanist.web.WebViewNavigator
import de.vallador.app.R
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

/**
 * Body of the search screen's content lambda, given the scaffold padding; it lays out the search
 * field, then either the results page or the history, inside one column. The padding parameter is
 * never applied to the column.
 */
@Composable
internal fun SearchRouteContent(
    query: MutableState<String>,
    shouldRequest: MutableState<Boolean>,
    navigator: WebViewNavigator,
    requester: FocusRequester,
    searchViewState: State<SearchContract.State>,
    queryToSearch: MutableState<String>,
    onHistoryItemRemoved: (String) -> Unit,
    context: Context,
    onLogoutInvoked: () -> Unit,
    reselected: Boolean?,
    reselectedMillis: Long?,
    innerPadding: PaddingValues,
    searchViewModel: SearchViewModel,
    focusManager: FocusManager,
    isFocused: MutableState<Boolean>,
    homeViewState: State<HomeContract.State>,
    navController: NavHostController,
    currentUrl: MutableState<String>,
) {
    // The clear-icon flag is saveable, so it survives configuration changes; it starts as
    // false.
    val showClearIcon = rememberSaveable { mutableStateOf(false) }
    // An empty query hides the clear icon and cancels any pending request, so clearing the
    // text always falls back to the history view.
    if (query.value.length == 0) {
        // These writes run on every composition of this function, not inside an effect.
        showClearIcon.value = false
        shouldRequest.value = false
    } else if (query.value.length > 0) {
        // Any non-empty query shows the clear icon, whether or not a search was requested.
        showClearIcon.value = true
    }

    // The children stack in order: the field, then results or history, then the reselection
    // effects, which draw nothing.
    Column(Modifier) {
        // Search field, only while the web page has no back history
        // The search field is hidden while the web view has back history, so the user
        // navigates the result page rather than editing the query.
        if (!navigator.canGoBack) {
            // The focus listener captures only isFocused, so it is remembered once and never
            // rebuilt.
            val onFocusChanged = remember { FocusStateHandler(isFocused) }
            // The value-change callback is rebuilt only when the query state object itself
            // changes.
            val onValueChange = remember(query) { QueryChangeHandler(query) }
            // Single-line text field with a placeholder, a leading icon that runs the search,
            // and a trailing clear icon driven by showClearIcon.
            TextField(
                value = query.value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(requester)
                    .onFocusChanged(onFocusChanged)
                    .background(AppTheme.colors.background, RectangleShape)
                    .semantics(properties = SearchBarTestTag),
                textStyle = AppTheme.typography.body,
                placeholder = { Text(stringResource(R.string.navigation_item_search)) },
                leadingIcon = { SearchIcon(searchViewModel, query, shouldRequest, queryToSearch)() },
                trailingIcon = { SearchClearButton(query, showClearIcon)() },
                // Text keyboard, with the other options at their defaults.
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                // The IME action runs the search through the view model, the focus manager and the
                // query states.
                keyboardActions = KeyboardActions(
                    onDone = SearchKeyboardAction(searchViewModel, focusManager, query, shouldRequest, queryToSearch),
                ),
                singleLine = true,
                maxLines = 1,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = AppTheme.colors.primary,
                    backgroundColor = Color.Transparent,
                    cursorColor = Color.Black,
                ),
            )
        }

        // Results are shown only when there is text and a search was requested; otherwise the
        // history is shown.
        if (query.value.length != 0 && shouldRequest.value) {
            // Search results page
            // The results URL is searchUrl plus "?s=" plus queryToSearch, then given a
            // language code. For example, base "/search" and query "tv" give "/search?s=tv"
            // before the code is added. The query is appended without encoding.
            val url = appendLanguageCode(searchViewState.value.searchUrl + "?s=" + queryToSearch.value, context)
            // Only the first cookie is passed; with no cookies, null is passed.
            val cookie = homeViewState.value.cookies.firstOrNull()
            // The same navigator decides whether the search field is shown, so following a link in
            // the results hides the field once back history exists. A new SearchUrlHandler is
            // built on every recomposition.
            WebPageContent(
                modifier = Modifier.semantics(properties = SearchResultTestTag),
                url = url,
                cookie = cookie,
                navigator = navigator,
                onUrlUpdated = SearchUrlHandler(isFocused, navController, currentUrl),
                onLogoutInvoked = onLogoutInvoked,
                dummyErrorPageEnabled = homeViewState.value.dummyErrorPageEnabled,
            )
        } else {
            // Search history
            // With empty history, a centered message sits 8 dp below the field; the list below
            // still composes, with no items.
            if (searchViewState.value.history.isEmpty()) {
                // Both branches are inside the Column's scope, which is what makes
                // align(CenterHorizontally) available.
                Text(
                    stringResource(R.string.msg_empty_search_history),
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 8.dp)
                        .semantics(properties = NoHistoryTestTag),
                    style = AppTheme.typography.bodyBold,
                )
            } else {
                // The same 8 dp serves as the title's top padding and as the spacer below it.
                val spacing = 8.dp
                Text(
                    stringResource(R.string.lbl_recent),
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = spacing)
                        .semantics(properties = RecentTitleTestTag),
                    style = AppTheme.typography.bodyBold,
                )
                // Spacer size sets both width and height to 8 dp. Only the height adds space in
                // the column.
                Spacer(Modifier.size(spacing))
            }
            // The list content captures all five values, so a change in any of them
            // rebuilds it.
            val historyContent = remember(searchViewState, query, queryToSearch, shouldRequest, onHistoryItemRemoved) {
                // The keys are the state holders and the callback, not their values. Typing in the
                // field does not rebuild this content, but a new onHistoryItemRemoved lambda from
                // the caller does.
                HistoryListContent(searchViewState, query, queryToSearch, shouldRequest, onHistoryItemRemoved)
            }
            LazyColumn(Modifier.semantics(properties = HistoryListTestTag), content = historyContent)
        }

        // Tab reselection handling
        // The reselection effects exist only while the tab is reselected; null or false
        // removes them and cancels any that are running.
        if (reselected == true) {
            // The effect restarts only when reselectedMillis changes, so each new reselection
            // runs it once.
            LaunchedEffect(reselectedMillis) {
                // A new reselectedMillis cancels any focusAfterDelay still waiting from the
                // previous reselection.
                focusAfterDelay(isFocused, navigator, requester, query)
            }
            // canGoBack is read here and used as the key, so the second effect restarts
            // whenever the back-history state flips.
            LaunchedEffect(navigator.canGoBack) {
                // This effect also runs on the first composition with reselected true, not only
                // when back history changes later.
                requestFocusWhenCannotGoBack(navigator, requester)
            }
        }
    }
}
