/*
 * Declares the search destination: its deep link, three arguments with defaults, the route
 * template and the composable that builds the screen. getRouteWithArgument fills the template with
 * the reselected flag and the current time. Content reads the arguments, obtains the home and
 * search view models, keeps the query text, the query to search and a request flag in saveable
 * state, and hands all of it to SearchRouteContent inside a toolbar.
 */
package de.vallador.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.search.SearchContract
import de.vallador.shared.ui.search.SearchViewModel

object SearchRoute : BaseRoute() {
    private const val ARGUMENT_RESELECTED_KEY = "reselected"
    private const val ARGUMENT_RESELECTED_MILLIS_KEY = "argumentReselectedMillisKey"

    override val deepLinks: List<NavDeepLink>
        get() = listOf(
            navDeepLink { uriPattern = "https://deeplink.example/click/SearchIndexController" }
        )

    /**
     * Each argument has a default, so a missing value reads as false, an empty string or 0; query
     * has no placeholder in the route template below.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(ARGUMENT_RESELECTED_KEY) {
                type = NavType.BoolType
                defaultValue = false
            },
            navArgument("query") {
                type = NavType.StringType
                defaultValue = ""
            },
            navArgument(ARGUMENT_RESELECTED_MILLIS_KEY) {
                type = NavType.LongType
                defaultValue = 0L
            }
        )

    /**
     * With a base route of "search" this gives
     * "search?reselected={reselected}&argumentReselectedMillisKey={argumentReselectedMillisKey}".
     */
    override val route: String
        get() = "${super.route}?$ARGUMENT_RESELECTED_KEY={$ARGUMENT_RESELECTED_KEY}&$ARGUMENT_RESELECTED_MILLIS_KEY={$ARGUMENT_RESELECTED_MILLIS_KEY}"

    /**
     * Fills both placeholders, e.g. true at time 1234 gives
     * "...?reselected=true&argumentReselectedMillisKey=1234", so calls in different milliseconds
     * yield different routes.
     */
    fun getRouteWithArgument(reselected: Boolean) = route
        .replace("{$ARGUMENT_RESELECTED_KEY}", reselected.toString())
        .replace("{$ARGUMENT_RESELECTED_MILLIS_KEY}", System.currentTimeMillis().toString())

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        val reselected = backStackEntry.arguments?.getBoolean(ARGUMENT_RESELECTED_KEY)
        val reselectedMillis = backStackEntry.arguments?.getLong(ARGUMENT_RESELECTED_MILLIS_KEY)

        val focusManager = LocalFocusManager.current
        val requester = remember { FocusRequester() }

        val isFocused = remember {
            mutableStateOf(false)
        }

        val viewModel: HomeViewModel = rememberViewModel {
            getKoinInstance<HomeViewModel>()
        }
        val searchViewModel: SearchViewModel = rememberViewModel {
            getKoinInstance<SearchViewModel>()
        }

        // Starts empty; the toolbar shows its back label only while this URL contains "/offer/".
        val currentUrl = remember {
            mutableStateOf("")
        }

        val navigator = rememberWebViewNavigator()
        val context = LocalContext.current

        val searchViewState = searchViewModel.viewState.collectAsState()
        val homeViewState = viewModel.viewState.collectAsState()

        // Local functions turn removal and logout into view model events and are passed down as
        // function references.
        fun onHistoryItemRemoved(item: String) {
            searchViewModel.setEvent(SearchContract.Event.RemoveFromHistory(item))
        }

        fun onLogoutInvoked() {
            viewModel.setEvent(HomeContract.Event.Logout)
        }

        // Saveable state survives recreation; query holds the edited text, queryToSearch the
        // submitted text, and shouldRequest marks that a search should be issued.
        val query = rememberSaveable {
            mutableStateOf("")
        }
        val queryToSearch = rememberSaveable {
            mutableStateOf("")
        }

        val shouldRequest = rememberSaveable {
            mutableStateOf(false)
        }

        // The query argument is consumed once so it is not applied again on recomposition
        val initialQuery = backStackEntry.arguments?.getString("query")
        if (initialQuery != null) {
            val queryArgument = backStackEntry.arguments?.getString("query")
            // Removing the key makes later recompositions read null, so the argument cannot
            // overwrite a query the user has since edited.
            backStackEntry.arguments?.remove("query")
            // An empty argument, the declared default, leaves the saved state untouched and starts
            // no search.
            if (!queryArgument.isNullOrEmpty()) {
                query.value = queryArgument
                queryToSearch.value = queryArgument
                shouldRequest.value = true
            }
        }

        // Back steps through the web view history first and pops the navigation back stack only
        // when the web view cannot go back.
        ToolbarComponent(
            title = stringResource(id = R.string.navigation_item_search),
            showBackIcon = navigator.canGoBack,
            showBackLabel = currentUrl.value.contains("/offer/"),
            onBackPressed = {
                if (navigator.canGoBack) navigator.navigateBack() else navController.popBackStack()
            },
            navController = navController
        ) { innerPadding ->
            SearchRouteContent(
                query = query,
                shouldRequest = shouldRequest,
                navigator = navigator,
                requester = requester,
                searchViewState = searchViewState,
                queryToSearch = queryToSearch,
                onHistoryItemRemoved = ::onHistoryItemRemoved,
                context = context,
                onLogoutInvoked = ::onLogoutInvoked,
                reselected = reselected,
                reselectedMillis = reselectedMillis,
                innerPadding = innerPadding,
                searchViewModel = searchViewModel,
                focusManager = focusManager,
                isFocused = isFocused,
                homeViewState = homeViewState,
                navController = navController,
                currentUrl = currentUrl
            )
        }
    }
}
