/*
 * Launches MainActivity from three starting points and checks which first screen Compose shows.
 * With nothing recorded it shows onboarding, after the wizard ends it shows the welcome screen,
 * and with a stored session it shows the tab bar and the session cookie in the web views' cookie
 * store. The last test points the app at the backend from BackendStandIn through the devmode
 * preferences, reruns the Application's onCreate so that it reads them, and signs in through the
 * use cases from Koin. AndroidKeyStoreStandIn is installed before every test.
 */
package de.vallador.app

import android.content.Context
import android.webkit.CookieManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import de.vallador.app.ui.MainActivity
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.app.utils.Constants
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.domain.AcceptConsentUsecase
import de.vallador.shared.domain.AuthorizationUsecase
import de.vallador.shared.domain.EndWizardUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn
import stubs.keystore.AndroidKeyStoreStandIn

/** The start job: MainActivity, as the launcher starts it, picks its first screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    /**
     * The rule is empty because ActivityScenario creates the activity; the rule only finds its
     * Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Installed before each test so that code opening the Android keystore finds one under
     * Robolectric.
     */
    @Before
    fun keyStore() = AndroidKeyStoreStandIn.install()

    @Test
    fun firstRunShowsOnboarding() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText(app.getString(R.string.onboarding_page_benefits_title)).assertIsDisplayed()
    }

    @Test
    fun startAfterOnboardingShowsPlatformSelection() {
        // What finishing the onboarding records.
        GlobalContext.get().get<EndWizardUsecase>()()
        // The launch comes after the wizard has ended, so the start decision reads the finished
        // flag.
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText(app.getString(R.string.welcome_title)).assertIsDisplayed()
    }

    @Test
    fun startWithStoredSessionOpensTabsWithSessionCookie() {
        // use closes the backend even when an assertion fails.
        BackendStandIn.start().use { backend ->
            // The backend choice as the devmode dialog stores it; the Application starts again with it.
            app.getSharedPreferences(Constants.SP_DEV_MODE, Context.MODE_PRIVATE).edit()
                .putString(Constants.KEY_ENVIRONMENT, BackendEnvironment.STAGING.key)
                .putString(Constants.KEY_CUSTOM_API_CONFIG, Gson().toJson(UrlsConfig(backend.apiUrl, backend.platformDomain)))
                .commit()
            // onCreate runs again so that the Application picks up the new environment and URLs.
            // The Koin context fetched next is the one it set up.
            app.onCreate()
            val koin = GlobalContext.get()
            // The sign-in steps run in the app's order: wizard, platform, authorization, consent.
            // Only the cookie's name=value part before the first ';' is kept, to match against
            // CookieManager's string.
            val session = runBlocking {
                koin.get<EndWizardUsecase>()()
                koin.get<SelectPlatformUsecase>()(PlatformData(101, "acme.${backend.platformDomain}", "Acme Benefits"))
                assertTrue(koin.get<AuthorizationUsecase>()("anna@acme.test", "Anna-pass1", koin.get<GetSelectedPlatformUsecase>()().first()!!))
                koin.get<AcceptConsentUsecase>()()
                koin.get<GetCookieUsecase>()().first()!!.substringBefore(';')
            }
            // A new process: the web views' cookie store starts empty, the session is in the preferences.
            CookieManager.getInstance().removeAllCookies(null)

            // The tab bar and the cookie are checked inside use, so the activity closes afterwards
            // even on failure.
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.onNodeWithTag(MenuItems.HOME_BUTTON.fullIdentifier).assertIsDisplayed()
                val cookies = CookieManager.getInstance().getCookie("https://acme.${backend.platformDomain}").orEmpty()
                // contains is used because CookieManager returns every cookie for the URL joined
                // in one string. The message prints them all on failure.
                assertTrue(cookies, cookies.contains(session))
            }
        }
    }
}
