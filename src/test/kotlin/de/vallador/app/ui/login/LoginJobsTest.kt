/*
 * Runs platform selection and login end to end through MainActivity against a BackendStandIn
 * started before each test, with the onboarding wizard already ended through EndWizardUsecase.
 * Setup marks the network as online, resets Coil's image loader and starts the shared app
 * configuration on the backend's API URL and platform domain. launch can select a platform through
 * the search and select use cases before the activity starts. Assertions read the backend's
 * recorded requests, the intents started on the application's shadow and the views found by
 * walking the window. waitUntil moves the main looper's clock on in 50 ms steps, so the app's
 * timed work keeps running while the test waits.
 */
package de.vallador.app.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import com.google.zxing.client.android.Intents
import de.vallador.app.MainApplication
import de.vallador.app.R
import de.vallador.app.ui.MainActivity
import de.vallador.app.ui.login.platform.BarcodeCaptureActivity
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.Login.MainScreen as LoginTags
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.Login.ForgotPasswordDialog
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.Login.RegisterDialog
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.Login.SAMLDialog
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.PlatformSelection.MainScreen as SelectionTags
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.PlatformSelection.SearchScreen as SearchTags
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.app.utils.JSLoader
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.domain.EndWizardUsecase
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.SearchPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.domain.UpdateScanIconUsecase
import de.vallador.shared.koin
import de.vallador.shared.startApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStandIn
import java.time.Duration

/** Platform selection and login, through MainActivity on the backend stand-in (onboarding already done). */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Launches nothing itself; the activity comes from ActivityScenario in launch.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    private lateinit var backend: BackendStandIn
    /**
     * Set only by launch; stop checks whether it was set, so a test that fails before launching
     * still shuts the backend down.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun backendUp() {
        // The device is online (Coil fetches over the network only then); the image loader starts anew on it.
        val network = app.getSystemService(ConnectivityManager::class.java)!!
        // Adds the internet capability to the active network through its Robolectric shadow.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        Coil.reset()
        backend = BackendStandIn.start()
        // STAGING environment with URLs pointing at the started backend, so every API and platform
        // address resolves there.
        startApp(BackendEnvironment.STAGING, UrlsConfig(backend.apiUrl, backend.platformDomain))
        // runBlocking lets the wizard end before any activity starts, so the first screen is
        // platform selection.
        runBlocking { koin<EndWizardUsecase>()() }
    }

    @After
    fun stop() {
        // The finally block closes the backend even when closing the scenario throws.
        try {
            if (::scenario.isInitialized) scenario.close()
        } finally {
            backend.close()
        }
    }

    /** Starts the app; [platform] (a search term) is the platform chosen on an earlier run. */
    private fun launch(platform: String? = null) {
        // The search use case returns a flow. Its first emission is passed to the select use case
        // before the activity launches, so the app starts with that platform already chosen.
        platform?.let { runBlocking { koin<SelectPlatformUsecase>()(koin<SearchPlatformUsecase>()(it).first()) } }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * The vararg fills placeholders, as in welcome_title_platform with the platform name.
     */
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)

    /** Waits, while the app's own clock runs on, until [condition] holds. */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll advances the main looper by 50 ms, so delayed main-thread work the app posts
        // runs between polls. The overall limit is 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    private fun waitFor(matcher: SemanticsMatcher) = waitUntil {
        // The unmerged tree also matches nodes that sit inside merged parents.
        compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tag(tag: String) = compose.onNodeWithTag(tag, useUnmergedTree = true)

    /**
     * Scrolls first so targets outside the visible part of scrolling content can be clicked.
     */
    private fun tap(tag: String) = tag(tag).performScrollTo().performClick()

    /** The address the app last handed to the browser. */
    private fun browserOpened(): String? {
        // Idling first lets the click's launch reach the shadow. Each call takes one intent, and
        // any action other than ACTION_VIEW fails the test.
        compose.waitForIdle()
        val intent = shadowOf(app).nextStartedActivity ?: return null
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString
    }

    /** The shown views of the activity's window (web views, and the text views that draw markdown). */
    private fun shownViews(): List<View> {
        compose.waitForIdle()
        val found = mutableListOf<View>()
        // onActivity runs the walk on the main thread, where views may be read.
        scenario.onActivity { activity ->
            fun visit(view: View) {
                // isShown also requires every ancestor to be visible. Children of hidden groups
                // are still visited but are never added.
                if (view.isShown) found += view
                if (view is ViewGroup) (0 until view.childCount).forEach { visit(view.getChildAt(it)) }
            }
            visit(activity.window.decorView)
        }
        return found
    }

    /** A tap on the first link of the markdown text that contains [part]. */
    private fun tapLinkIn(part: String) {
        // first throws if no shown text view contains the part, which fails the test with no tap.
        val view = shownViews().filterIsInstance<TextView>().first { it.text.contains(part) }
        (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java).first().onClick(view)
    }

    private fun loginForm(name: String) = waitFor(hasText(text(R.string.welcome_title_platform, name)))

    private fun logIn(email: String, password: String) {
        // Replacement clears earlier text, so the helper can be called again for a second attempt.
        tag(LoginTags.EMAIL_FIELD.fullIdentifier).performTextReplacement(email)
        tag(LoginTags.PASSWORD_FIELD.fullIdentifier).performTextReplacement(password)
        tap(LoginTags.LOGIN_BUTTON.fullIdentifier)
    }

    @Test
    fun searchChooseShowsLoginFormWithDesignTextsAndBrandLogos() {
        launch()
        tag(SelectionTags.SEARCH_FIELD.fullIdentifier).performClick()
        // After the first tap more than one node carries the tag; the last one is the field
        // clicked and typed into.
        compose.onAllNodesWithTag(SelectionTags.SEARCH_FIELD.fullIdentifier, useUnmergedTree = true).onLast().performClick()
        val field = compose.onAllNodesWithTag(SelectionTags.SEARCH_FIELD.fullIdentifier).onLast()

        // Fewer than three characters search nothing.
        field.performTextInput("ac")
        // Two characters start no search, so the initial text stays.
        tag(SearchTags.INITIAL_TEXT.fullIdentifier).assertExists()
        // More show the stand-in's matches, each drawn by the sheet's item renderer.
        field.performTextReplacement("acme")
        waitFor(hasTestTag(SelectionTags.SEARCH_ITEM_TITLE.fullIdentifier) and hasText("Acme Retail"))
        compose.onNode(hasTestTag(SelectionTags.SEARCH_ITEM_TITLE.fullIdentifier) and hasText("Acme Benefits"), useUnmergedTree = true).assertExists()
        // Exactly one find request so far: the two-character input sent none.
        assertEquals(listOf("term=acme"), backend.requests.filter { it.path == "/api/platform/find" }.map { it.query })
        // Clearing drops the search still waiting to run: the empty state shows at once.
        field.performTextReplacement("bor")
        compose.onNode(hasContentDescription(text(R.string.accessibility_clear)), useUnmergedTree = true).performClick()
        tag(SearchTags.INITIAL_TEXT.fullIdentifier).assertExists()
        // No match shows the empty state.
        field.performTextReplacement("zzz")
        waitFor(hasTestTag(SearchTags.NO_RESULTS_TITLE.fullIdentifier))

        field.performTextReplacement("acme")
        waitFor(hasText("Acme Benefits"))
        // The full request log after three searches shows the cleared search was never sent.
        assertEquals(listOf("term=acme", "term=zzz", "term=acme"), backend.requests.filter { it.path == "/api/platform/find" }.map { it.query })
        compose.onNodeWithText("Acme Benefits", useUnmergedTree = true).performClick()
        loginForm("Acme Benefits")
        // Its texts, its design's logo and its teaser brands' logos (images loaded from the stand-in).
        waitFor(hasTestTag(LoginTags.CBG3_MOBILE_HEADLINE.fullIdentifier) and hasText("Your Acme portal"))
        // The logo paths are compared as a set, so repeated fetches of one image pass and any
        // missing or extra image fails.
        waitUntil {
            val images = backend.requests.map { it.path }.filter { it.startsWith("/assets/") }.toSet()
            images == setOf("/assets/acme-logo.png", "/assets/brand-nordica-sport.png", "/assets/brand-lumo-casa.png", "/assets/brand-vela-travel.png")
        }
        tag(LoginTags.COMPANIES_LOGOS_TITLE.fullIdentifier).assertExists()
        // Exactly two nodes carry the first logo item's tag in the unmerged tree.
        assertEquals(2, compose.onAllNodesWithTag(LoginTags.COMPANIES_LOGO_ITEM.fullIdentifier + "_0", useUnmergedTree = true).fetchSemanticsNodes().size)
    }

    @Test
    fun scanFromFaqSelectsScannedPlatformOrShowsError() {
        launch()
        // With the settings' scan icon switched off the selection has no scan link; switched on again, it has.
        koin<UpdateScanIconUsecase>()(false)
        tag(SelectionTags.SCAN_QR_BUTTON.fullIdentifier).assertDoesNotExist()
        koin<UpdateScanIconUsecase>()(true)
        tag(SelectionTags.SCAN_QR_BUTTON.fullIdentifier).performClick()
        // Also requires the Button role, so the same text used outside the button is not matched.
        val scanButton = compose.onNode(hasText(text(R.string.faq_section_5_button_text)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

        // Taps the scan button and takes the intent it started. The result is delivered to the
        // activity as if the scanner had returned contents under Intents.Scan.RESULT.
        fun scan(contents: String): Intent {
            scanButton.performScrollTo().performClick()
            compose.waitForIdle()
            val started = shadowOf(app).nextStartedActivity
            scenario.onActivity { shadowOf(it).receiveResult(started, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, contents)) }
            return started
        }
        scan("https://unknown.example/")
        // An address on a host the backend does not know is rejected with a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.scanner_request_invalid) }

        // This intent is kept to start the scanner screen below.
        val started = scan("https://acme-retail.standin.test/")
        loginForm("Acme Retail")

        // The scanner screen: with the camera refused its dialog explains why and leaves; allowed, its close button leaves.
        assertEquals(BarcodeCaptureActivity::class.java.name, started.component?.className)
        // setup runs the lifecycle up to resumed; use closes the controller after the block.
        Robolectric.buildActivity(BarcodeCaptureActivity::class.java, started).setup().use { controller ->
            val scanner = controller.get()
            // Robolectric records the permission request the activity made while starting.
            val request = shadowOf(scanner).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
            // Answers the request as denied, which triggers the explanatory dialog.
            scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(text(R.string.permission_dialog_camera_title), dialog.findViewById<TextView>(R.id.dialog_title)!!.text.toString())
            dialog.findViewById<View>(R.id.button_dismiss)!!.performClick()
            assertTrue(scanner.isFinishing)
        }
        // Granted before the second start, so no dialog shows and the close button is reachable.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Robolectric.buildActivity(BarcodeCaptureActivity::class.java, started).setup().use { controller ->
            controller.get().findViewById<View>(R.id.ic_close_button)!!.performClick()
            assertTrue(controller.get().isFinishing)
        }
    }

    @Test
    fun faqSectionsExpandAndCollapseAndLinksOpen() {
        launch()
        val first = compose.onNodeWithText(text(R.string.faq_section_1_title))
        // Scrolls the selection screen up to reach the FAQ sections.
        first.performTouchInput { swipeUp() }
        val collapse = hasContentDescription(text(R.string.accessibility_collapse))
        // Each open section shows a collapse icon, so counting the icons counts the open sections.
        fun openSections() = compose.onAllNodes(collapse, useUnmergedTree = true).fetchSemanticsNodes().size

        first.performClick()
        assertEquals(1, openSections())
        compose.onNodeWithText(text(R.string.faq_section_4_title)).performScrollTo().performClick()
        // Opening section 4 closes section 1, so only one section is ever open.
        assertEquals(1, openSections())
        tapLinkIn("staff-offers.example")
        assertEquals("https://staff-offers.example", browserOpened())
        compose.onNodeWithText(text(R.string.faq_section_4_title)).performScrollTo().performClick()
        // Tapping the open section again closes it, leaving none open.
        assertEquals(0, openSections())
    }

    @Test
    fun emailLoginChecksFormatRejectsWrongPasswordAndOpensTabs() {
        launch("acme")
        loginForm("Acme Benefits")
        // An invalid address is marked once the focus leaves the field.
        tag(LoginTags.EMAIL_FIELD.fullIdentifier).performTextInput("anna@")
        // Moving the focus to the password field triggers the check of the address.
        tap(LoginTags.PASSWORD_FIELD.fullIdentifier)
        compose.onNodeWithText(text(R.string.login_generic_input_error)).assertExists()

        logIn("anna@acme.test", "wrong")
        // The wrong password keeps the form on screen with the failure message.
        waitFor(hasText(text(R.string.login_failed)))

        logIn("anna@acme.test", "Anna-pass1")
        // The home tab appearing shows the tabs are open.
        waitFor(hasTestTag(MenuItems.HOME_BUTTON.fullIdentifier))
    }

    @Test
    @Config(qualifiers = "de")
    fun samlDialogOpensPlatformLoginInBrowser() {
        launch("cometa")
        waitFor(hasTestTag(SAMLDialog.TOP_BUTTON.fullIdentifier))
        tag(SAMLDialog.TOP_BUTTON.fullIdentifier).performClick()
        assertEquals("https://cometa.standin.test/login?lang=de", browserOpened())
    }

    @Test
    fun loginLinksOpenPlatformPagesInBrowser() {
        launch("acme")
        loginForm("Acme Benefits")
        val base = "https://acme.standin.test"

        tap(LoginTags.FORGOT_PASSWORD_BUTTON.fullIdentifier)
        tap(ForgotPasswordDialog.TOP_BUTTON.fullIdentifier)
        // The locale's language is appended as the lang parameter.
        assertEquals("$base/login?lang=en", browserOpened())

        // Finds the text view by the formatted label up to its first [ and taps the first link in
        // it.
        tapLinkIn(text(R.string.lbl_registration, "acme").substringBefore("["))
        tap(RegisterDialog.TOP_BUTTON.fullIdentifier)
        assertEquals("$base/registration?lang=en", browserOpened())

        // Each legal label is paired with the path its page opens under /meta/.
        for ((label, path) in listOf(R.string.lbl_legal_notice to "imprint", R.string.settings_privacy_text to "privacy", R.string.settings_terms_text to "termsofuse")) {
            compose.onNodeWithText(text(label)).performScrollTo().performClick()
            assertEquals("$base/meta/$path?lang=en", browserOpened())
        }
    }

    @Test
    @Config(qualifiers = "it")
    fun consentPageCancelLogsOutAcceptOpensTabs() {
        launch("borealis")
        loginForm("Borealis Club")

        fun consentPage(): WebView {
            logIn("carla@borealis.test", "Carla-pass3")
            // Waits until a shown web view has been asked to load a page.
            waitUntil { shownViews().filterIsInstance<WebView>().any { shadowOf(it).lastLoadedUrl != null } }
            // single fails if more than one web view is shown.
            val web = shownViews().filterIsInstance<WebView>().single()
            val url = "https://borealis.standin.test/home?lang=it"
            assertEquals(url, shadowOf(web).lastLoadedUrl)
            // getCookie may give null, so orEmpty turns that into a failed contains check rather
            // than a crash.
            assertTrue(CookieManager.getInstance().getCookie(url).orEmpty().contains(BackendStandIn.COOKIE))
            // The page has loaded: the app adds its consent handler.
            shadowOf(web).webViewClient.onPageFinished(web, url)
            assertEquals(JSLoader.loadJS(app, "consent_handler.js"), shadowOf(web).lastEvaluatedJavascript)
            return web
        }
        // The page's answer through the app's JavaScript bridge.
        fun answer(web: WebView, userHash: String?, token: String?) =
            (shadowOf(web).getJavascriptInterface("android_cbg3app_interface") as WebsiteInterface).loginStatusChanged(userHash, token)

        // Cancel logs out: the login form again.
        answer(consentPage(), null, null)
        // The login button returning shows that the cancel logged the user out.
        waitFor(hasTestTag(LoginTags.LOGIN_BUTTON.fullIdentifier))
        // Read off the main thread: the logout may still hold the session lock there until the looper runs on.
        val cookie = CoroutineScope(Dispatchers.IO).async { koin<GetCookieUsecase>()().first() }
        // Polling through waitUntil keeps the main looper running while the IO coroutine waits.
        waitUntil { cookie.isCompleted }
        // No cookie remains after the logout.
        assertNull(runBlocking { cookie.await() })

        // Each call to consentPage logs in again and loads a fresh consent page.
        answer(consentPage(), "hash", "token")
        waitFor(hasTestTag(MenuItems.HOME_BUTTON.fullIdentifier))
    }

    @Test
    fun backToSelectionClearsPlatform() {
        launch("acme")
        loginForm("Acme Benefits")
        tap(LoginTags.BACK_TO_SELECTION_BUTTON.fullIdentifier)
        waitFor(hasText(text(R.string.welcome_title)))
        // Going back also clears the stored platform, not just the screen.
        assertNull(runBlocking { koin<GetSelectedPlatformUsecase>()().first() })
    }

    @Test
    fun platformWithoutAppLanguageOffersOnlyTheWayBack() {
        launch("borealis")
        // Under the default locale borealis offers no app language, so the notice shows instead of
        // the login form.
        waitFor(hasText(text(R.string.language_not_available_title)))
        compose.onNodeWithText(text(R.string.language_not_available_continue)).performClick()
        // Continuing leads back to platform selection.
        waitFor(hasText(text(R.string.welcome_title)))
    }
}
