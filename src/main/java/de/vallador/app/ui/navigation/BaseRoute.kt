/*
 * Base class for navigation destinations: a subclass supplies its route, arguments and deep links,
 * and overrides one Content overload. Each registerTo overload adds a composable destination to
 * the graph whose body calls the Content overload with the same extra parameters. All Content
 * defaults are empty, so a route registered through one overload but overriding a different
 * Content shows a blank screen.
 */
package de.vallador.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.main.MainViewModel

abstract class BaseRoute {

    open val route: String
        get() {
            // By default the route is the runtime subclass's fully qualified name, so every
            // instance of one class shares one route string.
            return this::class.java.name
        }

    /**
     * Without an override the destination has no arguments and no deep links.
     */
    open val arguments: List<NamedNavArgument>
        get() {
            return emptyList()
        }

    open val deepLinks: List<NavDeepLink>
        get() {
            return emptyList()
        }

    open fun registerTo(builder: NavGraphBuilder) {
        builder.composable(
            route = this.route,
            arguments = this.arguments,
            deepLinks = this.deepLinks,
        ) {
            Content(it)
        }
    }

    open fun registerTo(
        builder: NavGraphBuilder,
        navController: NavHostController,
    ) {
        builder.composable(
            route = this.route,
            arguments = this.arguments,
            deepLinks = this.deepLinks,
        ) {
            Content(it, navController)
        }
    }

    /**
     * mainViewModel may be null and is passed on unchanged to Content.
     */
    open fun registerTo(
        builder: NavGraphBuilder,
        navController: NavHostController,
        mainViewModel: MainViewModel?,
    ) {
        builder.composable(
            route = this.route,
            arguments = this.arguments,
            deepLinks = this.deepLinks,
        ) {
            Content(it, navController, mainViewModel)
        }
    }

    /**
     * Internal, like its Content counterpart, so only code in this module can register or render
     * with a HomeViewModel.
     */
    internal open fun registerTo(
        builder: NavGraphBuilder,
        navController: NavHostController,
        homeViewModel: HomeViewModel,
    ) {
        builder.composable(
            route = this.route,
            arguments = this.arguments,
            deepLinks = this.deepLinks,
        ) {
            Content(it, navController, homeViewModel)
        }
    }

    /**
     * Empty default, so subclasses override only the overload their registration uses.
     */
    @Composable
    open fun Content(
        backStackEntry: NavBackStackEntry,
    ) {
        // Stub
    }

    @Composable
    open fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
    ) {
        // Stub
    }

    @Composable
    open fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
        mainViewModel: MainViewModel?,
    ) {
        // Stub
    }

    @Composable
    internal open fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
        homeViewModel: HomeViewModel,
    ) {
        // Stub
    }
}
