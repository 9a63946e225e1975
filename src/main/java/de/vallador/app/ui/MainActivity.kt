/*
 * Hosts the app's single Compose screen: it lazily takes a MainViewModel from Koin, collects its
 * view state and its one-shot effects, and turns those effects into a start route. No navigation
 * UI is built until an effect sets that route. Once a route is set, MainScreenContent themes the
 * screen from the state's platformDesign and builds a NavHost that starts there. The activity's
 * AppCompat delegate is replaced by what Phrase.getDelegate returns for it.
 */
package de.vallador.app.ui

import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.ixmevel.android.sdk.Phrase
import de.vallador.app.ui.home.TabsHolderRoute
import de.vallador.app.ui.login.LoginRoute
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.navigation.LocalNavHostController
import de.vallador.app.ui.navigation.register
import de.vallador.app.ui.onboarding.OnboardingRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.toColor
import de.vallador.shared.theme.CoreColor
import de.vallador.shared.theme.parseColor
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MainActivity : AppCompatActivity() {

    // Resolved lazily from Koin through a throwaway KoinComponent
    private val viewModel: MainViewModel by lazy {
        object : KoinComponent {
            val value: MainViewModel by inject()
        }.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the content draw behind the system bars, which is why the status bar color is set
        // by hand in MainScreenContent.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val navHostController = rememberNavController()
            val state = viewModel.viewState.collectAsState()
            // Null means no route has been chosen yet, and while it is null MainScreenContent is
            // never composed. Each later assignment recomposes with the new route passed as the
            // NavHost start destination.
            val startDestination: MutableState<BaseRoute?> = remember { mutableStateOf(null) }

            // The Unit key starts the collection once, and it keeps running for as long as this
            // content stays in composition.
            LaunchedEffect(Unit) {
                viewModel.effect.collect { effect ->
                    when (effect) {
                        // Repeated onboarding effects are ignored while onboarding is already the
                        // current destination, so they do not reassign the start route.
                        MainContract.Effect.NavigateToOnboarding -> if (navHostController.currentDestination?.route != OnboardingRoute.route) {
                            startDestination.value = OnboardingRoute
                        }
                        MainContract.Effect.NavigateToHome -> {
                            startDestination.value = TabsHolderRoute
                        }
                        MainContract.Effect.NavigateToLogin -> startDestination.value = LoginRoute
                        is MainContract.Effect.UpdateCookieRequired -> {
                            // Each cookie's completion callback sets TabsHolderRoute, so three
                            // cookies assign it three times. An empty list leaves the start route
                            // unchanged.
                            effect.cookies.forEach { cookie ->
                                    CookieManager.getInstance()
                                        .setCookie(effect.url, cookie) {
                                            startDestination.value = TabsHolderRoute
                                    }
                            }
                        }
                    }
                }
            }

            // While loading, the themed progress overlay shows before any start destination is
            // known.
            if (state.value.isLoading) AppTheme { MainActivityLoadingContent() }

            // This does not depend on isLoading, so the loading overlay and the main content can
            // both be composed in the same pass.
            startDestination.value?.let { MainScreenContent(
                viewModel,
                state,
                navHostController,
                it
            )

            }
        }
    }



    @Composable
    private fun MainScreenContent(
        viewModel: MainViewModel,
        state: State<MainContract.State>,
        navHostController: NavHostController,
        startDestination: BaseRoute
    ) {
        // Each color is null when platformDesign or its field is missing, and AppTheme then
        // receives null.
        val nrCbg32 = state.value.platformDesign?.nrCbg3_2?.toColor()
        val nrCbg33 = state.value.platformDesign?.nrCbg3_3?.toColor()
        val nrCbg32Dark = state.value.platformDesign?.nrCbg3_2?.toColor()

        var headerColor: String? = state.value.platformDesign?.headerMobileBackgroundColor
        // On the tabs route the header takes nrCbg3_3; on every other route it takes
        // headerMobileBackgroundColor.
        if (startDestination == TabsHolderRoute) {
            headerColor = state.value.platformDesign?.nrCbg3_3
        }

        val statusBarColor: Color = headerColor?.toColor() ?: Color.White

        // Icons are dark unless the color parses and reports itself as dark. A null header gives a
        // white bar with dark icons, and so does an unparsable string.
        val statusBarIconsDarkMode: Boolean = if (headerColor != null) {
            CoreColor.parseColor(headerColor)?.isDark() != true
        } else {
            true
        }

        AppTheme(
            platformPrimaryColor = nrCbg33,
            buttonTextColor = nrCbg32,
            navBarItemsColor = nrCbg32Dark,
            navBarBackgroundColor = statusBarColor,
            platformDesign = state.value.platformDesign
        ) {
            val systemUiController = rememberSystemUiController()
            val darkMode = isSystemInDarkTheme()
            // This runs after every successful composition, so the bar keeps up with the current
            // state.
            SideEffect{
                systemUiController.setStatusBarColor(statusBarColor, statusBarIconsDarkMode)
            }

            // The registered routes can read the controller from LocalNavHostController without
            // taking it as a parameter.
            CompositionLocalProvider(LocalNavHostController provides navHostController) {
                NavHost(
                    navController = navHostController,
                    startDestination = startDestination.route
                ) {
                    // Only the onboarding registration is given the controller and the view model
                    // directly.
                    register(builder = this, navHostController, OnboardingRoute, viewModel)
                    register(builder = this, LoginRoute)
                    register(builder = this, TabsHolderRoute)
                }
            }
        }
    }

    /**
     * Every request for the delegate returns Phrase's wrapper built from this activity and
     * AppCompat's default delegate.
     */
    override fun getDelegate(): AppCompatDelegate =
        Phrase.getDelegate(this, super.getDelegate())
}
