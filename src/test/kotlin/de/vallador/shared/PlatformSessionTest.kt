/*
 * Runs the use cases that talk to the backend through the app's Koin graph, against a
 * BackendStandIn TLS server started once per class. setUp clears the server's request log and sets
 * an eight-hour cookie lifetime. It then restarts the app on STAGING with the server's API URL and
 * platform domain, so platform URLs are built on that domain. Tests select a platform, log in as
 * one user, and count the requests the server saw by method and path to show which calls were
 * made. The last test seeds the old app's tray.db and checks that its platform is taken over at
 * start.
 */
package de.vallador.shared

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import de.vallador.app.utils.Constants
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.data.KMMCookieManager
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.domain.AddQueryToHistoryUsecase
import de.vallador.shared.domain.AuthorizationUsecase
import de.vallador.shared.domain.GetCategoriesUsecase
import de.vallador.shared.domain.GetLoginTokenUsecase
import de.vallador.shared.domain.GetPlatformDesignDataFlowUsecase
import de.vallador.shared.domain.GetPlatformDesignUsecase
import de.vallador.shared.domain.GetPlatformTextsUsecase
import de.vallador.shared.domain.GetRefreshTokenUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.GetTeaserBrandsUsecase
import de.vallador.shared.domain.IsLoginUsecase
import de.vallador.shared.domain.IsPlatformUsesSamlFlowUsecase
import de.vallador.shared.domain.LogoutUsecase
import de.vallador.shared.domain.SearchHistoryUsecase
import de.vallador.shared.domain.SearchPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.domain.ShouldShowWizardUsecase
import de.vallador.shared.domain.VerifyCookieExpirationUsecase
import de.vallador.shared.ui.main.MainViewModel
import de.vallador.shared.ui.main.PlatformDesign
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubs.backend.BackendStandIn
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * The jobs that talk to the backend, through the app's Koin graph, against the backend stand-in.
 * Conscrypt stays off: the stand-in's JDK TLS server can't start with it as first provider.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PlatformSessionTest {

    companion object {
        /**
         * Shared by all tests of the class and set once by startStandIn.
         */
        private lateinit var standIn: BackendStandIn

        @BeforeClass @JvmStatic
        fun startStandIn() {
            // Port 443 is shared with other test runs on this machine: wait for it.
            standIn = (1..600).firstNotNullOf { runCatching { BackendStandIn.start() }.onFailure { Thread.sleep(500) }.getOrNull() }
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = standIn.close()

        private const val ACME = "https://acme.standin.test"
    }

    @Before
    fun setUp() {
        standIn.clearRequests()
        // Eight hours is well beyond the 30 and 61 minutes the cookie tests use, so other tests
        // see a cookie that does not need renewing.
        standIn.cookieLifetime = 8.hours
        startApp(BackendEnvironment.STAGING, UrlsConfig(standIn.apiUrl, standIn.platformDomain))
    }

    /**
     * Counts logged requests with this method and exact path. Without a method given, only POSTs
     * are counted.
     */
    private fun calls(path: String, method: String = "POST") = standIn.requests.count { it.method == method && it.path == path }

    /**
     * Selects the first search hit and reads back the stored selection. A term with no hits fails
     * at first().
     */
    private suspend fun select(term: String): PlatformData {
        koin<SelectPlatformUsecase>()(koin<SearchPlatformUsecase>()(term).first())
        return koin<GetSelectedPlatformUsecase>()().first()!!
    }

    private suspend fun loginAnna() = assertTrue(koin<AuthorizationUsecase>()("anna@acme.test", "Anna-pass1", select("acme")))

    /**
     * The session cookie for the acme host, or null when none is stored.
     */
    private fun sessionCookie() = KMMCookieManager().getCookie(ACME, BackendStandIn.COOKIE)

    @Test
    fun searchFindsPlatformsByName() = runBlocking {
        // Two hits, in the server's order. url holds the host without a scheme.
        assertEquals(listOf("acme.standin.test", "acme-retail.standin.test"), koin<SearchPlatformUsecase>()("acme").map { it?.url })
        // single() also shows that the search made exactly one request.
        val headers = standIn.requests.single().headers
        assertEquals(Constants.X_REQUESTED_WITH_VALUE, headers["x-requested-with"]?.single())
        // For example, "cbit-android-build-123b" matches: digits followed by b.
        assertTrue(headers["user-agent"]!!.single().matches(Regex("cbit-android-build-\\d+b")))
        assertTrue(koin<SearchPlatformUsecase>()("nowhere").isEmpty())
    }

    @Test
    fun selectingAPlatformLoadsInfoSamlDesignTextsAndBrands() = runBlocking {
        // cometa uses the SAML flow and borealis does not. Each selection requests the platform
        // info once, which gives 2 calls.
        select("cometa")
        assertEquals(true, koin<IsPlatformUsesSamlFlowUsecase>()().first())
        val borealis = select("borealis")
        assertEquals(false, koin<IsPlatformUsesSamlFlowUsecase>()().first())
        assertEquals(2, calls("/api/platform/info"))
        assertEquals(listOf("it"), borealis.languages)
        // Loads the design, which the flow then holds. The logo URL is built on the server's API
        // URL.
        koin<GetPlatformDesignUsecase>()()
        assertEquals(
            PlatformDesign("#006D5B", "#E84A5F", "#2A363B", "#FFFFFF", "#006D5B", "${standIn.apiUrl}/assets/borealis-logo.png"),
            koin<GetPlatformDesignDataFlowUsecase>()().first()
        )
        // Texts are keyed by language, and borealis offers only "it".
        assertEquals("Club Borealis:<br />accetta il disclaimer per continuare.", koin<GetPlatformTextsUsecase>()()!!["it"]!!.startpage)
        assertEquals(listOf("Aurora Ottica"), koin<GetTeaserBrandsUsecase>()().map { it.label })
    }

    @Test
    fun loginRefusesAWrongPasswordAndStoresTokensAndTheWebCookie() = runBlocking {
        // A wrong password returns false and stores neither a token nor a cookie.
        assertFalse(koin<AuthorizationUsecase>()("anna@acme.test", "wrong", select("acme")))
        assertNull(koin<GetLoginTokenUsecase>()().first())
        assertNull(sessionCookie())
        loginAnna()
        assertNotNull(koin<GetLoginTokenUsecase>()().first())
        assertNotNull(koin<GetRefreshTokenUsecase>()().first())
        assertNotNull(sessionCookie())
        assertTrue(koin<IsLoginUsecase>()().first())
    }

    @Test
    fun aCookieDueWithinTheHourIsRenewed() = runBlocking {
        standIn.cookieLifetime = 30.minutes
        loginAnna()
        val first = sessionCookie()
        koin<VerifyCookieExpirationUsecase>()()
        // One web-cookie call at login and one renewal for the 30-minute cookie make 2. The
        // renewal also makes one call to the root path.
        assertEquals(2, calls("/api/web-cookie"))
        assertEquals(1, calls("/"))
        // The renewed cookie has a new value.
        assertNotEquals(first, sessionCookie())
        assertTrue(koin<IsLoginUsecase>()().first())
    }

    @Test
    fun aCookieIsKeptWhileItOutlivesTheHourAndMatchesTheWebView() = runBlocking {
        standIn.cookieLifetime = 61.minutes
        loginAnna()
        koin<VerifyCookieExpirationUsecase>()()
        // A 61-minute cookie outlives the hour, so no second web-cookie call is made.
        assertEquals(1, calls("/api/web-cookie"))
        // A cookie the web view holds with a different value brings a new web-cookie call, even
        // with the long lifetime.
        CookieManager.getInstance().setCookie(ACME, "${BackendStandIn.COOKIE}=set-by-the-page")
        koin<VerifyCookieExpirationUsecase>()()
        assertEquals(2, calls("/api/web-cookie"))
    }

    @Test
    fun categoriesLoadWithTheirSubCategories() = runBlocking {
        loginAnna()
        val categories = koin<GetCategoriesUsecase>()()
        assertEquals(listOf("Viaggi", "Sport"), categories.map { it.name })
        // A category's URL is the platform host plus /category/ and its id.
        assertEquals("$ACME/category/20", categories[0].url)
        // The first subcategory is ALL_OFFERS_TAG. Here its 12 equals Hotel's 7 plus Voli's 5.
        assertEquals(listOf("ALL_OFFERS_TAG" to 12, "Hotel" to 7, "Voli" to 5), categories[0].subcategories.map { it.name to it.offersCount })
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnce() = runBlocking {
        loginAnna()
        val refreshToken = koin<UserPreference>().refreshToken
        standIn.expireAccessTokens()
        // After expireAccessTokens, the categories still load, with exactly one refresh call, and
        // the stored refresh token is replaced.
        assertEquals(2, koin<GetCategoriesUsecase>()().size)
        assertEquals(1, calls("/api/token/refresh"))
        assertNotEquals(refreshToken, koin<UserPreference>().refreshToken)
    }

    @Test
    fun aRefusedRefreshLogsOut() = runBlocking {
        loginAnna()
        standIn.expireAccessTokens()
        standIn.refuseNextRefresh()
        // A refused refresh gives an empty list rather than an exception. It leaves the user
        // logged out, with no refresh token, and makes no invalidate call.
        assertTrue(koin<GetCategoriesUsecase>()().isEmpty())
        assertFalse(koin<IsLoginUsecase>()().first())
        assertNull(koin<GetRefreshTokenUsecase>()().first())
        assertEquals(0, calls("/api/token/invalidate"))
    }

    @Test
    fun logoutInvalidatesTheRefreshTokenAndClearsTheSession() = runBlocking {
        loginAnna()
        koin<AddQueryToHistoryUsecase>()("sport")
        val refreshToken = koin<GetRefreshTokenUsecase>()().first()!!
        koin<LogoutUsecase>()()
        // The invalidate request body carries the refresh token that was read before logout.
        assertTrue(standIn.requests.single { it.path == "/api/token/invalidate" }.body.contains(refreshToken))
        assertNull(koin<GetLoginTokenUsecase>()().first())
        assertNull(koin<GetRefreshTokenUsecase>()().first())
        assertFalse(koin<IsLoginUsecase>()().first())
        // Logout also clears the search history that was written during the session.
        assertNull(koin<SearchHistoryUsecase>()().first())
    }

    @Test
    fun aPlatformStoredByTheOldAppIsMigratedAtStart() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The old app's database file goes in the app's database folder. mkdirs is needed because
        // a fresh test may not have that folder yet.
        val tray = context.getDatabasePath("tray.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(tray, null).use {
            it.execSQL("CREATE TABLE TrayPreferences (KEY TEXT, VALUE TEXT)")
            // The old store keeps the platform as a subdomain key and a domain key.
            it.execSQL("INSERT INTO TrayPreferences (KEY, VALUE) VALUES (?, ?), (?, ?)", arrayOf("platform:subdomain", "borealis", "platform:domain", "standin.test"))
        }
        // Getting MainViewModel from the graph starts the takeover, and the loop below waits for
        // its result.
        koin<MainViewModel>()
        val selected = koin<GetSelectedPlatformUsecase>()()
        // Up to 200 rounds, each running the main looper and sleeping 25 ms, about five seconds,
        // until a platform is selected. Once one is found, the rest of the rounds do nothing.
        repeat(200) {
            if (runBlocking { selected.first() } == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(25)
            }
        }
        // The subdomain and the domain combine into the selected platform's host.
        assertEquals("borealis.standin.test", runBlocking { selected.first() }?.url)
        // A platform taken over from the old app also means the wizard is not shown.
        assertFalse(koin<ShouldShowWizardUsecase>()())
        assertEquals("", de.vallador.shared.data.preferences.getStoredPlatformUrl())
    }
}
