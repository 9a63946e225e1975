/*
 * NavGraphBuilder extensions that forward a BaseRoute to its matching registerTo overload, so a
 * graph can be written as a list of register calls. Two top-level functions take the builder as
 * their first parameter and delegate to these extensions.
 */
package de.vallador.app.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.main.MainViewModel

fun NavGraphBuilder.register(route: BaseRoute) {
    route.registerTo(builder = this)
}

/** The same helpers with the graph builder passed as the first argument. */
@JvmName("registerInBuilder")
fun register(builder: NavGraphBuilder, route: BaseRoute) = builder.register(route)

/**
 * Both top-level helpers share the JVM name registerInBuilder. Their different parameter lists
 * keep the JVM signatures apart. This one requires a non-null MainViewModel.
 */
@JvmName("registerInBuilder")
fun register(builder: NavGraphBuilder, navController: NavHostController, route: BaseRoute, mainViewModel: MainViewModel) =
    builder.register(navController, route, mainViewModel)

fun NavGraphBuilder.register(
    navController: NavHostController,
    route: BaseRoute,
) {
    route.registerTo(
        builder = this,
        navController = navController,
    )
}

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

/**
 * Internal because the registerTo overload it calls is internal.
 */
internal fun NavGraphBuilder.register(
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
