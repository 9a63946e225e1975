/*
 * Lets composables reach two navigation controllers and passes Parcelable arguments along a route:
 * navigate moves to the route first, then stores the values in the new entry's bundle, where
 * requiredArg reads them back.
 */
package de.vallador.app.ui.navigation

import android.os.Parcelable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Reading either local without a provider throws.
 */
val LocalNavHostController: ProvidableCompositionLocal<NavHostController> =
    staticCompositionLocalOf { error("no NavHostController provided") }
val TabsLocalNavHostController: ProvidableCompositionLocal<NavHostController> =
    staticCompositionLocalOf { error("no NavHostController provided") }

fun NavHostController.navigate(route: BaseRoute, builder: NavOptionsBuilder.() -> Unit = {}) {
    return navigate(route.route, builder)
}

fun NavHostController.navigate(route: String, vararg args: Pair<String, Parcelable>) {
    navigate(route)

    // Throws if navigation left no current entry or that entry has no bundle.
    with(requireNotNull(currentBackStackEntry?.arguments)) {
        args.forEach { (key, value) -> putParcelable(key, value) }
    }
}

fun String.toUrlParam(): String {
    // Form-encodes as UTF-8, so "a b/c" becomes "a+b%2Fc".
    return URLEncoder.encode(this, StandardCharsets.UTF_8.toString()) ?: ""
}

/**
 * Throws when the bundle or the value for the key is missing.
 */
fun <T : Parcelable> NavBackStackEntry.requiredArg(key: String): T {
    val bundle = requireNotNull(arguments) { "arguments bundle is null" }
    return requireNotNull(bundle.getParcelable<T>(key)) { "argument for $key is null" }
}
