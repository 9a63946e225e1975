/*
 * Drives MainActivity end to end through LoggedInApp, which signs a user in to a backend from
 * BackendStandIn. It covers cookie renewal and logout on resume, tab reselection, the home page
 * script and its bridge, the location flow, pull-to-refresh, the web error page, deep links,
 * downloads and mail links. Each test calls start() first, sometimes with a link intent, and
 * stop() closes the app and backend afterwards. Helpers poll with ten-second limits while letting
 * Compose go idle. They reach the shown web view through Robolectric shadows to fire client
 * callbacks and read what the page received.
 */
package de.vallador.app.ui

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import de.vallador.app.MainApplication
import de.vallador.app.R
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.Search.MainScreen as SearchTags
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.Categories.MainScreen as CategoryTags
import de.vallador.app.utils.Constants
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.koin
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import stubs.location.ShadowLocationServices
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The tab jobs TabsTest leaves out, through MainActivity, logged in to the backend stand-in's platform "acme". */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TabsMoreJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var app: LoggedInApp
    /**
     * This is a getter because app is only set in start(); reading it earlier throws.
     */
    private val backend get() = app.backend

    /**
     * The intent, when given, goes to LoggedInApp, which launches MainActivity with it.
     */
    private fun start(intent: Intent? = null) {
        app = LoggedInApp(intent)
    }

    @After
    fun stop() = app.close()

    private val context get() = ApplicationProvider.getApplicationContext<MainApplication>()

    private fun waitForUrl(part: String) = compose.waitForUrl(app, part)

    /** Waits for [condition], letting the main looper run the app's posted work in between. */
    private fun eventually(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /**
     * The bridge is the object registered under the handler name. Calling its methods acts as the
     * page's JavaScript would.
     */
    private fun bridge() = shadowOf(compose.shownWebView(app)!!).getJavascriptInterface(Constants.JAVA_SCRIPT_HANDLER_NAME) as WebsiteInterface

    /** The session cookie's value as CookieManager holds it for the platform's pages. */
    private fun sessionCookie() = CookieManager.getInstance().getCookie("https://acme.standin.test")
        ?.split("; ")?.firstOrNull { it.startsWith("CBSESSID=") }?.substringAfter('=')

    /** Leaves the app and comes back once the stored session cookie has only half an hour left. */
    private fun resumeWithCookieNearItsExpiry() {
        // Moving to CREATED and back to RESUMED replays leaving and returning to the app, the
        // moment the cookie check runs.
        app.scenario.moveToState(Lifecycle.State.CREATED)
        val preference = koin<UserPreference>()
        // Locale.US and UTC give English day and month names and GMT time, the format the Expires
        // attribute uses.
        val expires = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .format(Instant.now().plusSeconds(1800).atOffset(ZoneOffset.UTC))
        // Only the Expires attribute is rewritten, and it is changed while the activity is not
        // resumed, so the resume sees it.
        preference.cookie = preference.cookie!!.replace(Regex("Expires=[^;]+"), "Expires=$expires")
        app.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun resumeRenewsACookieNearItsExpiryAndLogsOutWhenRenewalIsRefused() {
        start()
        waitForUrl("acme.standin.test")
        // The current value is kept to spot renewal: it changes in CookieManager once the renewed
        // cookie reaches the pages.
        val first = sessionCookie()!!
        // One log line per check: each start of the app in this JVM added a logger.
        Napier.takeLogarithm()
        Napier.base(DebugAntilog())
        ShadowLog.clear()
        resumeWithCookieNearItsExpiry()
        eventually { sessionCookie() != first }
        // After renewal, the stored preference and CookieManager must hold the same session value.
        assertEquals(koin<UserPreference>().cookie!!.substringBefore(';'), "CBSESSID=${sessionCookie()}")
        // Checked once for the resume, not again as the renewed cookie reaches the tabs.
        compose.waitForIdle()
        assertEquals(1, ShadowLog.getLogs().count { it.msg == "verifyCookie before lock" })

        // The backend refuses the session: the renewal fails and the sign-in page shows.
        backend.expireAccessTokens()
        // The expired tokens force a refresh at the next check, and the refused refresh makes that
        // renewal fail.
        backend.refuseNextRefresh()
        resumeWithCookieNearItsExpiry()
        // The tab bar going away and the sign-in label appearing together show that the logout
        // finished.
        compose.waitUntilDoesNotExist(hasTestTag(MenuItems.HOME_BUTTON.fullIdentifier), 10_000)
        compose.waitUntilAtLeastOneExists(hasText(context.getString(R.string.lbl_login)), 10_000)
    }

    @Test
    fun reselectingSearchFocusesItsFieldAndReselectingBookmarksStepsBack() {
        start()
        compose.tab(MenuItems.SEARCH_BUTTON)
        // The first tap only switches to Search; focus comes only from the second tap, which is a
        // reselection.
        compose.onNodeWithTag(SearchTags.SEARCH_BAR.fullIdentifier).assertIsNotFocused()
        compose.tab(MenuItems.SEARCH_BUTTON)
        // This is polled because focus arrives after the tap. runCatching turns a failed assertion
        // into false.
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithTag(SearchTags.SEARCH_BAR.fullIdentifier).assertIsFocused() }.isSuccess }

        compose.tab(MenuItems.BOOKMARKS_BUTTON)
        waitForUrl("/bookmarks")
        // Reselecting shows the page anew from its saved state; the restored page, which had followed
        // a link to an offer, reports its history.
        compose.tab(MenuItems.BOOKMARKS_BUTTON)
        val restored = compose.shownWebView(app)!!
        // Robolectric's web view keeps no history, so canGoBack and the history callback are set
        // by hand to match a page that has followed a link.
        shadowOf(restored).setCanGoBack(true)
        shadowOf(restored).webViewClient.doUpdateVisitedHistory(restored, "https://acme.standin.test/offer/7", false)
        // A second later the page steps back.
        compose.mainClock.advanceTimeBy(1_000)
        // Exactly one goBack call is expected for the single history update.
        eventually { shadowOf(restored).goBackInvocations == 1 }
    }

    @Test
    fun homePageGetsItsScriptAndItsMapRequestOpensNearby() {
        start()
        waitForUrl("acme.standin.test")
        val webView = compose.shownWebView(app)!!
        // onPageFinished is called by hand because Robolectric's web view loads nothing. A home
        // URL makes the client inject its script.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://acme.standin.test/home")
        // The evaluated script must equal the asset file's whole text.
        assertEquals(context.assets.open("home_handler.js").reader().readText(), shadowOf(webView).lastEvaluatedJavascript)

        // showMap acts as the page's map request. The app answers by loading the nearby URL with
        // the lang parameter added.
        bridge().showMap()
        assertEquals("https://acme.standin.test/nearby?lang=en", waitForUrl("/nearby"))
        // The nearby tab's label shows that the tab bar switched too.
        compose.onNodeWithText(context.getString(R.string.navigation_item_location)).assertExists()
    }

    @Test
    @Config(shadows = [ShadowLocationServices::class])
    fun nearbyAsksForLocationThenSendsTheAnswerAndTheDevicePositionToThePage() {
        start()
        // These coordinates and the accuracy are checked later in the JSON sent to the page, where
        // 12f arrives as 12.0.
        val position = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.4642; longitude = 9.19; accuracy = 12f; time = System.currentTimeMillis() }
        // The position is given to the shadow LocationManager before the tab opens, so the later
        // position request has an answer.
        shadowOf(context.getSystemService(LocationManager::class.java)!!).simulateLocation(position)
        compose.tab(MenuItems.NEARBY_BUTTON)
        waitForUrl("/nearby")
        val webView = compose.shownWebView(app)!!
        fun lastScript() = shadowOf(webView).lastEvaluatedJavascript

        // Not allowed yet: the page hears so while the system asks, and then hears the user allow it.
        bridge().requestGeolocation()
        // The page hears 'no' while the permission request is still pending.
        eventually { lastScript() == "app.__return_geolocation_is_allowed('no')" }
        app.scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            // The permission request goes out as an activity started for result, which the shadow
            // records. Its extras name the permissions asked for.
            val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), names.toList())
            // Both steps are needed: the grant makes later permission checks pass, and the
            // RESULT_OK intent completes the pending request.
            shadowOf(context).grantPermissions(*names)
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
        }
        eventually { lastScript() == "app.__return_geolocation_is_allowed('always')" }

        // With the permission now held, the same call returns the device position instead of the
        // permission answer.
        bridge().requestGeolocation()
        eventually { lastScript()?.startsWith("app.__return_geolocation(") == true }
        val sent = lastScript()
        // The check uses substrings, so the order of the JSON fields does not matter. The message
        // shows the whole script on failure.
        assertTrue(sent, sent.contains("\"latitude\":45.4642") && sent.contains("\"longitude\":9.19") && sent.contains("\"horizontalAccuracy\":12.0"))
    }

    @Test
    fun categoriesPullToRefreshReloadsAndShowsTheRefreshError() {
        start()
        compose.tab(MenuItems.CATEGORIES_BUTTON)
        compose.waitUntilExactlyOneExists(hasText("Viaggi"), 10_000)
        val list = compose.onNodeWithTag(CategoryTags.LIST.fullIdentifier)
        // The request log is cleared so that the next check sees only what the swipe caused.
        backend.clearRequests()
        list.performTouchInput { swipeDown() }
        // The refresh must call the categories endpoint again instead of reusing the loaded list.
        eventually { backend.requests.any { it.path == "/api/platform/categories" } }
        // The refresh's spinner goes once its answer has arrived.
        compose.waitUntilDoesNotExist(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo), 10_000)
        compose.waitUntilExactlyOneExists(hasText("Viaggi"), 10_000)

        // The backend is gone: the refresh fails and its message shows.
        backend.close()
        // With the backend closed, the same swipe fails, and the error message replaces the
        // category list.
        list.performTouchInput { swipeDown() }
        compose.waitUntilExactlyOneExists(hasText(context.getString(R.string.msg_generic_error_refreshing)), 10_000)
        compose.onNodeWithText("Viaggi").assertDoesNotExist()
    }

    @Test
    fun pageThatFailsToLoadShowsTheErrorPageUntilItsRetryLoadsIt() {
        start()
        waitForUrl("acme.standin.test")
        val page = compose.shownWebView(app)!!
        val client = shadowOf(page).webViewClient
        // The error code is later formatted into the shown message.
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // The failure is reported for a main-frame request, the same as a failed load of the page
        // itself.
        client.onReceivedError(page, pageRequest("https://acme.standin.test/home"), error)
        // The failed load still finishes, and the error page stays.
        client.onPageFinished(page, "https://acme.standin.test/home")
        compose.onNodeWithText(context.getString(R.string.server_error_msg_title)).assertExists()
        compose.onNodeWithText(context.getString(R.string.server_error_msg_code, WebViewClient.ERROR_HOST_LOOKUP)).assertExists()

        compose.onNodeWithText(context.getString(R.string.server_error_msg_btn)).performClick()
        // Retry reloads the same web view once. Finishing that load then removes the error page.
        eventually { shadowOf(page).reloadInvocations == 1 }
        client.onPageFinished(page, "https://acme.standin.test/home")
        compose.onNodeWithText(context.getString(R.string.server_error_msg_title)).assertDoesNotExist()
    }

    /** A link tapped elsewhere: Android resolves it by the manifest alone, with no component set, to MainActivity. */
    private fun link(uri: String): Intent {
        // The intent has BROWSABLE and no component, so only the manifest's intent filters can
        // route it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
        val found = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo
        assertEquals(MainActivity::class.java.name, found?.name)
        return intent
    }

    @Test
    fun categoryDeepLinkOpensThatCategory() {
        // A category link's id carries over into the platform's category page URL.
        start(link("https://app.example/categories/2"))
        assertEquals("https://acme.standin.test/category/2", waitForUrl("/category/"))
        compose.onNodeWithText("Sport").assertExists()
    }

    @Test
    fun nearbyDeepLinkOpensTheNearbyTab() {
        // The custom-scheme link both loads the nearby URL and selects the nearby tab.
        start(link("cbenefit://go/nearby"))
        assertEquals("https://acme.standin.test/nearby?lang=en", waitForUrl("/nearby"))
        compose.onNodeWithTag(MenuItems.NEARBY_BUTTON.fullIdentifier).assertIsSelected()
    }

    @Test
    fun webContentPageHandsDownloadsToDownloadManagerAndMailLinksToAChooser() {
        start()
        compose.tab(MenuItems.CATEGORIES_BUTTON)
        compose.waitUntilExactlyOneExists(hasText("Viaggi"), 10_000)
        // Two taps open a top-level category and then its subcategory, whose id appears in the
        // page URL.
        compose.onNodeWithText("Viaggi").performClick()
        compose.onNodeWithText("Hotel").performClick()
        waitForUrl("/category/11")
        val page = compose.shownWebView(app)!!

        // The page offers a file: DownloadManager fetches it with the page's session cookie.
        val file = "https://acme.standin.test/files/voucher.pdf"
        // The download listener is called by hand with a filename and MIME type, and the app must
        // enqueue exactly one request.
        shadowOf(page).downloadListener.onDownloadStart(file, "agent", "attachment; filename=voucher.pdf", "application/pdf", 1234)
        val downloads = shadowOf(context.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        // The request id is not known here, so the first id from 0 to 9 that has a request is
        // taken.
        val download = shadowOf((0L..9L).firstNotNullOf { downloads.getRequest(it) })
        assertEquals(file, download.uri.toString())
        // The header is compared against the session value CookieManager holds right now.
        assertTrue(download.requestHeaders.any { it.first == "Cookie" && it.second.contains("CBSESSID=${sessionCookie()}") })

        // A mailto: link opens a chooser for the mail app.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, pageRequest("mailto:help@acme.test")))
        // true from shouldOverrideUrlLoading means the web view leaves the mailto link alone, and
        // the app starts a chooser instead.
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a SENDTO intent that carries the mailto link unchanged as its data.
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:help@acme.test", mail.dataString)
    }
}
