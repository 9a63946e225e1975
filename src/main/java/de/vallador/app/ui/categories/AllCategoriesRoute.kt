/*
 * Shows the categories screen and opens a category's web content, optionally jumping straight to a
 * category whose id arrives as a nav argument or deep link. The shared view model's state drives
 * both the list and a one-time effect that runs once loading ends. The app language is saved and
 * compared on settings dismissal and on resume; if it differs and categories are loaded, the saved
 * value is updated before a reload event is sent.
 */
package de.vallador.app.ui.categories

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.getCurrentLanguageCodeSupportedByApp
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.observeAsState
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.ui.webcontent.WebContentRoute
import de.vallador.shared.ui.categories.CategoriesContract
import de.vallador.shared.ui.categories.CategoriesViewModel

object AllCategoriesRoute : BaseRoute() {
    const val SELECTED_CATEGORY_ID = "categoryId"
    /**
     * Sentinel for no requested category; as the argument's default, a route without an id never
     * opens anything.
     */
    const val INVALID_CATEGORY_ID = -1

    /**
     * The id path segment fills the categoryId argument, which arguments declares as an Int.
     */
    override val deepLinks get() = listOf(navDeepLink { uriPattern = "https://app.example/categories/{categoryId}" })

    override val arguments: List<NamedNavArgument> get() {
        return listOf(navArgument(SELECTED_CATEGORY_ID) {
            type = NavType.IntType
            defaultValue = INVALID_CATEGORY_ID
        })
    }

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry, navController: NavHostController) {
        val viewModel = rememberViewModel { getKoinInstance<CategoriesViewModel>() }
        val state by viewModel.viewState.collectAsState()
        val context = LocalContext.current
        // Saved across recreation, so a language change made while this screen was in the
        // background still shows up as a difference.
        var currentLanguage by rememberSaveable { mutableStateOf(getCurrentLanguageCodeSupportedByApp(context)) }
        var settingsIsShown by rememberSaveable { mutableStateOf(false) }
        val hasSelectedCategoryId = backStackEntry.arguments?.containsKey(SELECTED_CATEGORY_ID)
        val onCategorySelected = { title: String, url: String ->
            navController.navigate(WebContentRoute.routeWithArguments(title, url))
        }
        val onRefreshInvoked = { viewModel.setEvent(CategoriesContract.Event.GetCategories) }
        // Keyed on isLoading so the effect runs again when a load finishes.
        LaunchedEffect(hasSelectedCategoryId, state.isLoading) {
            // open the category passed as argument once, after the categories are loaded
            val categoryId = backStackEntry.arguments?.getInt(SELECTED_CATEGORY_ID)
            if (!state.isLoading && (categoryId == null || categoryId != INVALID_CATEGORY_ID)) {
                // Overwriting the argument with the sentinel makes later runs of this effect skip
                // the block, so the category opens only once.
                backStackEntry.arguments?.putInt(SELECTED_CATEGORY_ID, INVALID_CATEGORY_ID)
                // Categories are matched by whether their url contains the id as a whole number,
                // and only the first match is opened. If nothing matches, no navigation happens.
                val wholeId = Regex("(?<!\\d)$categoryId(?!\\d)")
                // Example: id 12 matches a url containing /12/ or ending in /12, but not /123 or
                // /112, because the lookarounds reject adjacent digits.
                state.categories.firstOrNull { wholeId.containsMatchIn(it.url) }?.let {
                    navController.navigate(WebContentRoute.routeWithArguments(it.name, it.url))
                }
            }
        }
        ToolbarComponent(
            title = stringResource(R.string.navigation_item_categories),
            onBackPressed = { navController.popBackStack() },
            onSettingsDismissed = {
                settingsIsShown = false
                if (currentLanguage != getCurrentLanguageCodeSupportedByApp(context) &&
                    !state.isLoading && state.categories.isNotEmpty()
                ) {
                    // Updating the saved language before sending the event stops the resume check
                    // from reloading a second time for the same change.
                    currentLanguage = getCurrentLanguageCodeSupportedByApp(context)
                    viewModel.setEvent(CategoriesContract.Event.GetCategories)
                }
            },
            onSettingsIsShown = { settingsIsShown = true },
            navController = navController
        ) {
            CategoriesScreen(viewModel, onRefreshInvoked, onCategorySelected)
        }
        // on resume, reload the categories if the app language has changed
        if (LocalLifecycleOwner.current.lifecycle.observeAsState().value == Lifecycle.Event.ON_RESUME &&
            !settingsIsShown && currentLanguage != getCurrentLanguageCodeSupportedByApp(context) &&
            !state.isLoading && state.categories.isNotEmpty()
        ) {
            // Checked during composition while the observed event is ON_RESUME. It is skipped
            // while settings are open, so the dismiss handler does that reload, and updating
            // currentLanguage keeps the next recomposition from repeating it.
            currentLanguage = getCurrentLanguageCodeSupportedByApp(context)
            onRefreshInvoked()
        }
    }
}
