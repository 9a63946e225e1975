/*
 * Shows a web page of nearby offers under a toolbar and connects that page to the device's
 * location. The page drives the flow through callbacks. When it asks about permission, it gets an
 * immediate answer, and if permission is missing it gets a second answer after the system prompt.
 * When it asks for a location, the fused location client fetches one and the bridge pushes it
 * back. URL changes update the toolbar, send home URLs to the home route with the back stack
 * cleared, and make account pages reload once after their location cookies are removed.
 */
package de.vallador.app.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.navDeepLink
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.utils.JSBridge
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.model.JavaScriptData
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.app.ui.utils.removeLocationCookies
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.utils.Constants
import de.vallador.app.utils.JSLoader
import de.vallador.shared.ui.home.HomeContract
import de.vallador.shared.ui.home.HomeViewModel
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object OffersRoute : BaseRoute() {
    override val route: String = "offers_route"
    /**
     * The list is rebuilt on every access. A VIEW intent whose URI matches the configured pattern
     * opens this route.
     */
    override val deepLinks: List<NavDeepLink>
        get() = listOf(
            navDeepLink {
                action = Intent.ACTION_VIEW
                uriPattern = Constants.DEEP_LINK_OPEN_NEARBY_URI
            }
        )

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController
    ) {
        // HomeViewModel is resolved through Koin injection on an anonymous KoinComponent, and the
        // lambda returning it is handed to rememberViewModel.
        val viewModel: HomeViewModel = rememberViewModel {
            object : KoinComponent {
                val value: HomeViewModel by inject()
            }.value
        }
        val context = LocalContext.current
        // Remembered, so the client is created once while this screen stays composed rather than
        // on every recomposition.
        val fusedLocationClient = remember { LocationServices.getFusedLocationProviderClient(context) }
        // Last location reported by the location client
        var currentLocation by remember { mutableStateOf<Location?>(null) }

        // Set by every onUrlUpdated call. It feeds the toolbar title, the account-page check and
        // the cookie removal on dispose.
        var currentUrl by remember { mutableStateOf("") }
        // Alternates between true and false across the two onUrlUpdated passes that one account
        // reload produces.
        var isReloaded by remember { mutableStateOf(false) }

        val navigator = rememberWebViewNavigator()

        // The screen recomposes when the view state changes. nearbyUrl and dummyErrorPageEnabled
        // are read from it.
        val viewState by viewModel.viewState.collectAsState()

        val onLogoutInvoked: () -> Unit = { viewModel.setEvent(HomeContract.Event.Logout) }

        // The page that asked for the permission gets the user's answer once the request ends
        var permissionRequester by remember { mutableStateOf<WebView?>(null) }
        // Request Location permission
        val permissionsState = rememberMultiplePermissionsState(
            permissions = listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) { result ->
            permissionRequester?.let { JSBridge.sendGeolocationPermission(it, result.values.all { granted -> granted }) }
        }
        // Keyed on the granted flag, so the effect runs again whenever that flag changes. The
        // permission callback above reports granted only when both fine and coarse location were
        // granted.
        LaunchedEffect(permissionsState.allPermissionsGranted) {
            if (permissionsState.allPermissionsGranted) {
                // The location is stored only; it is pushed to the page when the page asks through
                // requestGeolocation.
                getLocationAsync(fusedLocationClient) { currentLocation = it }
            }
        }

        // Registered once with a constant key. The currentUrl read inside onDispose comes from
        // state at disposal time, so cookies are removed for the latest URL.
        DisposableEffect(Unit) {
            onDispose {
                removeLocationCookies(currentUrl)
            }
        }

        // Title and back label both depend on the "/offer/" substring; for a URL such as
        // ".../offer/42", the back label is shown instead of the location title.
        ToolbarComponent(
            title = if (currentUrl.contains("/offer/")) {
                stringResource(id = R.string.lbl_back)
            } else {
                stringResource(id = R.string.navigation_item_location)
            },
            showBackIcon = navigator.canGoBack,
            showBackLabel = currentUrl.contains("/offer/"),
            onBackPressed = {
                // Go back in the web history first, otherwise leave the screen
                if (navigator.canGoBack) {
                    // Back steps through the WebView history while there is any; only at its start
                    // does the navigation back stack get popped.
                    navigator.navigateBack()
                } else {
                    navController.popBackStack()
                }
            },
            navController = navController
        ) {
            // Rebuilt on each recomposition of the toolbar content, which reloads the map script
            // and recomputes the same language-tagged URL that is passed below.
            val data = JavaScriptData(
                url = appendLanguageCode(viewState.nearbyUrl, context),
                jsScript = JSLoader.loadJS(context, JSBridge.JS_MAP_FILE_SCRIPT)
            )
            WebPageContent(
                url = appendLanguageCode(viewState.nearbyUrl, context),
                javaScriptData = data,
                hidePageContentUntilLoaded = true,
                navigator = navigator,
                requestGeolocation = { webView ->
                    getLocationAsync(fusedLocationClient) {
                        // Every page request triggers a new lookup, and the result is both stored
                        // and sent. The value may be null when the single update carries no
                        // location.
                        currentLocation = it
                        JSBridge.sendGeoLocation(webView, it)
                    }
                },
                requestGeolocationPermission = remember(permissionsState) {
                    { webView ->
                        Handler(Looper.getMainLooper()).post {
                            JSBridge.sendGeolocationPermission(
                                webView,
                                permissionsState.allPermissionsGranted
                            )
                            // The page is told "not granted" first; the user's answer to the
                            // request follows as a second reply.
                            if (!permissionsState.allPermissionsGranted) {
                                // Only one requester is kept, so if a second page asks before the
                                // first prompt ends, only the later WebView receives the result.
                                permissionRequester = webView
                                permissionsState.launchMultiplePermissionRequest()
                            }
                        }
                    }
                },
                onUrlUpdated = { url ->
                    currentUrl = url
                    when {
                        // Branch order matters: a URL containing both "/home" and "/account/id/"
                        // goes home. This branch reads url, while the next reads currentUrl, which
                        // was just set to the same value.
                        url.contains("/home") -> {
                            navController.navigate(HomeRoute.route) {
                                // Clear all backstack when redirect to Home
                                popUpTo(navController.graph.findStartDestination().id) {
                                    // Inclusive popUpTo on the start destination removes every
                                    // entry, including the start itself, so Home ends up alone on
                                    // the back stack.
                                    inclusive = true
                                }
                            }
                        }

                        // Account pages: clear location cookies and reload once
                        currentUrl.contains("/account/id/") -> {
                            // The reload itself triggers onUrlUpdated again for the same account
                            // URL; the flag makes that second pass only reset it, so the page
                            // reloads once instead of looping.
                            if (!isReloaded) {
                                // Cookies are removed before the reload so the reloaded account
                                // page is requested without them.
                                removeLocationCookies(currentUrl)
                                isReloaded = true
                                navigator.reload()
                            } else {
                                isReloaded = false
                            }
                        }
                    }
                },
                onLogoutInvoked = onLogoutInvoked,
                dummyErrorPageEnabled = viewState.dummyErrorPageEnabled
            )
        }
    }

    /**
     * Fetch the device's location.
     *
     * Uses the last known location, otherwise requests a single location update.
     */
    @SuppressLint("MissingPermission")
    private fun getLocationAsync(
        fusedLocationClient: FusedLocationProviderClient,
        onLocationUpdates: (Location?) -> Unit
    ) {
        // Callers must hold a location permission; the MissingPermission lint is suppressed here,
        // not checked. The callback may receive null if the single update delivers no location.
        // A failed last-location task has no result to read, so it falls through to the fresh
        // request below like a missing location.
        fusedLocationClient.lastLocation.addOnCompleteListener { task ->
            task.takeIf { it.isSuccessful }?.result?.let(onLocationUpdates) ?: run {
                // Asks for high-accuracy updates at a 10-second interval. Only the first result is
                // used, because the callback unregisters itself.
                val locationRequest = LocationRequest.Builder(
                    Priority.PRIORITY_HIGH_ACCURACY, TimeUnit.SECONDS.toMillis(10)
                ).apply {
                    // Granularity follows the granted permission level, so with only coarse
                    // permission the update is coarse.
                    setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                    // Delays the first update until an accurate fix is available, which makes a
                    // fresh fetch slower than a cached last location.
                    setWaitForAccurateLocation(true)
                }.build()

                // The callback runs on the main looper, so state writes and bridge calls from
                // onLocationUpdates happen on the main thread.
                fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    object : LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult) {
                            // LocationResult.lastLocation can be null, which is why
                            // onLocationUpdates accepts a nullable Location.
                            onLocationUpdates(locationResult.lastLocation)
                            // Unregistering inside the first callback makes the request
                            // single-shot. Without it, the page would keep receiving a location
                            // every interval.
                            fusedLocationClient.removeLocationUpdates(this)
                        }
                    },
                    Looper.getMainLooper()
                )
            }
        }
    }
}
