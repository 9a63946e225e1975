/*
 * Builds the logged-in screen from a fixed list of tabs and one nested NavHost. Each Tab pairs a
 * route with how to open it and what selecting it again does. The bar compares the current
 * back-stack route with each tab's route to mark one as selected. A click then either runs that
 * tab's reselect action or navigates with saved and restored state. The inner controller is
 * created here, given to descendants through a composition local, and passed into every register
 * call.
 */
package de.vallador.app.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import de.vallador.app.ui.categories.AllCategoriesRoute
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.navigation.TabsLocalNavHostController
import de.vallador.app.ui.navigation.register
import de.vallador.app.ui.settings.developer.DeveloperOptionsRoute
import de.vallador.app.ui.settings.featurestoggles.FeatureTogglesRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.app.ui.webcontent.WebContentRoute
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel

/**
 * One bottom bar tab: its route, the route it is opened with, and what selecting it again does.
 */
private class Tab(
    val route: BaseRoute,
    val icon: ImageVector,
    val tag: MenuItems,
    val open: () -> String = { route.route },
    val reselect: (NavHostController, HomeViewModel) -> Unit = { _, _ -> },
)

/**
 * Items appear in the bar in this order. Home sends OnItemReselected to the view model when
 * reselected. Search and Bookmarks open with argument false and, when reselected, navigate
 * single-top to the same route with argument true. Categories and Offers do nothing when
 * reselected.
 */
private val tabs = listOf(
    Tab(HomeRoute, Icons.Filled.Home, MenuItems.HOME_BUTTON, reselect = { _, viewModel ->
        viewModel.setEvent(HomeContract.Event.OnItemReselected)
    }),
    Tab(SearchRoute, Icons.Filled.Search, MenuItems.SEARCH_BUTTON, { SearchRoute.getRouteWithArgument(false) }, { controller, _ ->
        controller.navigate(SearchRoute.getRouteWithArgument(true)) { launchSingleTop = true }
    }),
    Tab(AllCategoriesRoute, Icons.Filled.Category, MenuItems.CATEGORIES_BUTTON),
    Tab(BookmarksRoute, Icons.Filled.Favorite, MenuItems.BOOKMARKS_BUTTON, { BookmarksRoute.getRouteWithArgument(false) }, { controller, _ ->
        controller.navigate(BookmarksRoute.getRouteWithArgument(true)) { launchSingleTop = true }
    }),
    Tab(OffersRoute, Icons.Filled.LocationOn, MenuItems.NEARBY_BUTTON),
)

/**
 * The logged-in screen: a bottom bar over an inner navigation graph that holds the tabs and the
 * screens opened from them. The graph's controller is provided as [TabsLocalNavHostController].
 */
@Composable
internal fun TabsHolderPage(viewModel: HomeViewModel) {
    // Remembered across recompositions, so the inner back stack lasts as long as this page stays
    // composed.
    val tabsNavController = rememberNavController()
    val backStackEntry by tabsNavController.currentBackStackEntryAsState()
    // Compared with each tab's route.route below. It is null until the graph has a current entry,
    // and then no tab is selected.
    val currentRoute = backStackEntry?.destination?.route

    // Everything under the Scaffold can read the inner controller through
    // TabsLocalNavHostController.
    CompositionLocalProvider(TabsLocalNavHostController provides tabsNavController) {
        Scaffold(
            bottomBar = {
                BottomNavigation(backgroundColor = AppTheme.colors.background) {
                    tabs.forEach { tab ->
                        val selected = currentRoute == tab.route.route
                        BottomNavigationItem(
                            selected = selected,
                            onClick = {
                                if (selected) {
                                    tab.reselect(tabsNavController, viewModel)
                                } else {
                                    // tab.open() builds the target route; for Search and Bookmarks
                                    // it carries argument false.
                                    tabsNavController.navigate(tab.open()) {
                                        // Pops everything above the graph's start destination and
                                        // saves that stack, so restoreState can bring back a tab's
                                        // screens when the user returns to it. launchSingleTop
                                        // avoids a second copy of the target on top.
                                        popUpTo(tabsNavController.graph.findStartDestination().id) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            modifier = Modifier.semantics { testTag = tab.tag.fullIdentifier },
                            selectedContentColor = AppTheme.colors.platformPrimary,
                            unselectedContentColor = AppTheme.colors.navBarItemsColor ?: AppTheme.colors.primary,
                        )
                    }
                }
            },
        ) { padding ->
            NavHost(
                navController = tabsNavController,
                startDestination = HomeRoute.route,
                modifier = Modifier.padding(padding),
            ) {
                // Only HomeRoute receives the view model. The start destination is set by
                // startDestination above, not by the order of these calls.
                register(tabsNavController, HomeRoute, viewModel)
                register(tabsNavController, SearchRoute)
                register(tabsNavController, AllCategoriesRoute)
                register(tabsNavController, BookmarksRoute)
                register(tabsNavController, OffersRoute)
                register(tabsNavController, WebContentRoute)
                register(tabsNavController, DeveloperOptionsRoute)
                register(tabsNavController, FeatureTogglesRoute)
            }
        }
    }
}
