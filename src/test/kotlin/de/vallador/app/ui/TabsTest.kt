/*
 * Drives the signed-in app's bottom-bar tabs under Robolectric with native graphics. It checks
 * which page each tab loads, the search history, the categories list, and the web page's client
 * and JavaScript bridge. A fresh LoggedInApp is built before each test and closed after it, so
 * every test starts from the same signed-in state; backend exposes that app's recorded requests.
 * The private helpers forward to extensions on the compose rule that take the app, so each test
 * reads as taps followed by waits for a URL containing a given part.
 */
package de.vallador.app.ui

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import de.vallador.app.MainApplication
import de.vallador.app.R
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.Search.MainScreen as SearchTags
import de.vallador.app.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The tab jobs, through MainActivity, logged in to the backend stand-in's platform "acme". */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TabsTest {
    /**
     * createEmptyComposeRule launches no activity of its own; it only finds and drives the Compose
     * content already on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Assigned in loggedIn before every test, so no state carries over from one test to the next.
     */
    private lateinit var app: LoggedInApp
    /**
     * A getter rather than a stored value, so it always reads the current test's app.
     */
    private val backend get() = app.backend

    @Before
    fun loggedIn() {
        app = LoggedInApp()
    }

    /**
     * JUnit runs this even when a test fails, so a failed test's app is still closed.
     */
    @After
    fun stop() = app.close()

    private val context get() = ApplicationProvider.getApplicationContext<MainApplication>()

    /**
     * Resolves string resources at run time, so assertions follow the configured locale.
     */
    private fun text(id: Int) = context.getString(id)

    private fun tab(item: MenuItems) = compose.tab(item)

    /**
     * Returns the matched URL, which the tests compare as a whole string.
     */
    private fun waitForUrl(part: String) = compose.waitForUrl(app, part)

    @Test
    fun bottomBarSwitchesTabsAndEachLoadsItsPage() {
        // The home page is awaited before any tap, so later waits see only the addresses that the
        // taps cause.
        assertEquals("https://acme.standin.test?lang=en", waitForUrl("acme.standin.test"))
        tab(MenuItems.BOOKMARKS_BUTTON)
        assertEquals("https://acme.standin.test/bookmarks?lang=en", waitForUrl("/bookmarks"))
        tab(MenuItems.CATEGORIES_BUTTON)
        // The categories list is native content with no URL, so the test waits up to 10 s for one
        // of its entries instead.
        compose.waitUntilExactlyOneExists(hasText("Viaggi"), 10_000)
        tab(MenuItems.SEARCH_BUTTON)
        // Each test starts with a new app, so no search has been made yet and the empty-history
        // message shows.
        compose.onNodeWithText(text(R.string.msg_empty_search_history)).assertExists()
        tab(MenuItems.HOME_BUTTON)
        compose.onNodeWithText("Acme Benefits home").assertExists()
    }

    @Test
    fun searchLoadsResultsAndKeepsHistory() {
        tab(MenuItems.SEARCH_BUTTON)
        // Found once and reused for every search below.
        val field = compose.onNodeWithTag(SearchTags.SEARCH_BAR.fullIdentifier)
        // The field's leading search icon submits the query.
        val searchIcon = compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag(SearchTags.SEARCH_BAR.fullIdentifier)), useUnmergedTree = true)[0]
        // A new query is typed over the shown results.
        fun search(query: String) {
            // Replacement rather than input, so each query is not appended to the previous one.
            field.performTextReplacement(query)
            searchIcon.performClick()
        }
        search("tv")
        // Compared as a whole string, so the exact form of the query, including the && before
        // lang, is fixed by this test.
        assertEquals("https://acme.standin.test/search?s=tv&&lang=en", waitForUrl("s=tv"))
        search("radio")
        assertEquals("https://acme.standin.test/search?s=radio&&lang=en", waitForUrl("s=radio"))
        // Repeats tv, so the history below must hold it once; its URL was already checked above,
        // so a wait is enough here.
        search("tv")
        waitForUrl("s=tv")

        // An emptied field shows the history, newest first and without repeats.
        field.performTextClearance()
        // Three searches with two distinct terms give two entries.
        compose.waitUntil(5_000) { historyCount() == 2 }
        // Index 0 holds the newest term: tv, the last search.
        historyItem(0).assert(hasAnyDescendant(hasText("tv")))
        historyItem(1).assert(hasAnyDescendant(hasText("radio")))

        // Tapping an entry searches it again.
        compose.onNodeWithText("radio").performClick()
        // A new search, so the app must be seeing it as one, even though this URL was loaded
        // earlier.
        assertEquals("https://acme.standin.test/search?s=radio&&lang=en", waitForUrl("s=radio"))

        // Swiping an entry and tapping its delete removes it.
        field.performTextClearance()
        // Index 0 is still tv here. The check below leaves radio as the only entry, so searching
        // again from an entry does not move it to the top.
        compose.onNodeWithTag("historyItem0").performTouchInput { swipeLeft() }
        // The delete button sits inside the merged item, so it is found in the unmerged tree.
        compose.onNodeWithTag("historyItemDelete0", useUnmergedTree = true).performClick()
        // Two entries minus the deleted one leave one.
        compose.waitUntil(5_000) { historyCount() == 1 }
        historyItem(0).assert(hasAnyDescendant(hasText("radio")))
    }

    @Test
    fun reselectingHomeReloadsItsPage() {
        // Waits for the first load, so the reload counted below can come only from the tap.
        waitForUrl("acme.standin.test")
        // Taps the tab that is already selected.
        tab(MenuItems.HOME_BUTTON)
        // The web view's shadow counts calls to reload; exactly one must follow the reselection.
        compose.waitUntil(5_000) { shadowOf(shownWebView()!!).reloadInvocations == 1 }
    }

    @Test
    fun categoriesExpandCollapseAndOpenTheirPage() {
        tab(MenuItems.CATEGORIES_BUTTON)
        compose.waitUntilExactlyOneExists(hasText("Viaggi"), 10_000)
        compose.onNodeWithText("Viaggi").performClick()
        compose.onNodeWithText("Hotel").assertExists()
        // A second tap collapses the group, which removes its children from the tree rather than
        // hiding them.
        compose.onNodeWithText("Viaggi").performClick()
        compose.onNodeWithText("Hotel").assertDoesNotExist()
        compose.onNodeWithText("Viaggi").performClick()
        // Opens the child category. Its page address has no lang parameter, unlike the tab pages.
        compose.onNodeWithText("Hotel").performClick()
        assertEquals("https://acme.standin.test/category/11", waitForUrl("/category/"))
        // The categories list stays on screen after the category page is opened.
        compose.onNodeWithText("Viaggi").assertExists()
    }

    @Test
    fun nearbyTellsThePageWhenLocationIsNotAllowed() {
        tab(MenuItems.NEARBY_BUTTON)
        assertEquals("https://acme.standin.test/nearby?lang=en", waitForUrl("/nearby"))
        val webView = shownWebView()!!
        (shadowOf(webView).getJavascriptInterface(Constants.JAVA_SCRIPT_HANDLER_NAME) as WebsiteInterface).requestGeolocation()
        // Lets work posted by the bridge call run before the evaluated script is read.
        compose.waitForIdle()
        // Robolectric grants no permissions by default, so location is reported as not allowed.
        assertEquals("app.__return_geolocation_is_allowed('no')", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun webPageBridgeAndClientReachTheirHandlers() {
        waitForUrl("acme.standin.test")
        val webView = shownWebView()!!
        // The client the app registered on the web view, called directly to simulate page events.
        val client = shadowOf(webView).webViewClient
        val bridge = shadowOf(webView).getJavascriptInterface(Constants.JAVA_SCRIPT_HANDLER_NAME) as WebsiteInterface

        // Account pages get the settings script itself, not its file name.
        client.onPageFinished(webView, "https://acme.standin.test/account/id/1")
        // The asset is read in full and compared with the evaluated script, so any loader that
        // passed only the file name would fail here.
        assertEquals(context.assets.open("settings_handler.js").reader().readText(), shadowOf(webView).lastEvaluatedJavascript)

        // tel: links open a chooser for the dialer.
        assertTrue(client.shouldOverrideUrlLoading(webView, pageRequest("tel:+390612345")))
        // nextStartedActivity takes the oldest intent started and not yet read, so each check sees
        // its own launch.
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The dial intent is wrapped inside the chooser as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_DIAL, (chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java))!!.action)

        // The page asks for an external URL: the browser opens it.
        bridge.openURLInBrowser("https://example.org/terms")
        val browser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/terms", browser.dataString)

        // The page reports the login as gone: the session ends at the backend and the sign-in page shows.
        bridge.loginStatusChanged(null, null)
        // The home tab disappearing shows that the tab bar has been left.
        compose.waitUntilDoesNotExist(hasTestTag(MenuItems.HOME_BUTTON.fullIdentifier), 10_000)
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.lbl_login)), 10_000)
        // Checks the request log for the token invalidation call, in addition to the screen
        // change.
        assertTrue(backend.requests.any { it.method == "POST" && it.path == "/api/token/invalidate" })
    }

    private fun shownWebView() = compose.shownWebView(app)

    /**
     * Searched in the unmerged tree because the tag sits on a node inside the merged item.
     */
    private fun historyItem(index: Int) = compose.onNodeWithTag("historyItem$index", useUnmergedTree = true)

    /**
     * Checks the tags historyItem0 through historyItem9 one by one, so at most ten entries are
     * counted and an entry past index 9 never is.
     */
    private fun historyCount() = (0..9).count { compose.onAllNodesWithTag("historyItem$it").fetchSemanticsNodes().isNotEmpty() }
}
