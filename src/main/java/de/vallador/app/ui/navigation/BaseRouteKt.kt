@file:JvmName("BaseRouteKt")

package de.vallador.app.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.main.MainViewModel

/**
 * These helpers only choose which registerTo overload runs; the set of parameters passed decides
 * which Content overload the route must implement.
 */
fun NavGraphBuilder.register(route: BaseRoute) {
    route.registerTo(builder = this)
}

fun NavGraphBuilder.register(
    navController: NavHostController,
    route: BaseRoute,
) {
    route.registerTo(
        builder = this,
        navController = navController,
    )
}

/**
 * The non-null MainViewModel chooses this overload rather than the HomeViewModel one.
 */
fun NavGraphBuilder.register(
    navController: NavHostController,
    route: BaseRoute,
    mainViewModel: MainViewModel,
) {
    route.registerTo(
        builder = this,
        navController = navController,
        mainViewModel = mainViewModel,
    )
}

fun NavGraphBuilder.register(
    navController: NavHostController,
    route: BaseRoute,
    homeViewModel: HomeViewModel,
) {
    route.registerTo(
        builder = this,
        navController = navController,
        homeViewModel = homeViewModel,
    )
}
