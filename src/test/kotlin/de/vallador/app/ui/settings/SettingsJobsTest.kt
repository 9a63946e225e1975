/*
 * Tests the settings dialog of a MainActivity already logged in to the "acme" platform.
 * LoggedInApp supplies the scenario, the backend's request log and the web views. Each test opens
 * the settings from the profile button, then drives Compose nodes by their accessibility tags and
 * reads the URLs the web views load through waitForUrl. To stand in for the WebView or the system,
 * tests call shadow hooks: page callbacks, the JavaScript interface and activity results.
 * shownTexts flattens every Text semantics value, so a test can find any text, or a value that
 * follows its title.
 */
package de.vallador.app.ui.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.appoxee.Appoxee
import de.vallador.app.MainApplication
import de.vallador.app.R
import de.vallador.app.ui.LoggedInApp
import de.vallador.app.ui.MainActivity
import de.vallador.app.ui.waitForUrl
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.Settings.MainScreen as Tags
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.app.utils.Constants
import de.vallador.shared.BuildKonfig
import de.vallador.shared.data.preferences.settings.SettingsPreference
import de.vallador.shared.domain.GetCookieUsecase
import de.vallador.shared.domain.GetLoginTokenUsecase
import de.vallador.shared.domain.GetRefreshTokenUsecase
import de.vallador.shared.koin
import de.vallador.shared.restartApp
import de.vallador.shared.ui.login.LoginViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The jobs of the settings opened from the toolbar, through MainActivity logged in to "acme". */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<MainApplication>()
    private lateinit var app: LoggedInApp

    @Before
    fun loggedIn() {
        // Push is off before LoggedInApp starts, so the settings switch begins in the off state.
        Appoxee.instance().isPushEnabled = false
        app = LoggedInApp()
    }

    @After
    fun stop() {
        // Application locales set through AppCompatDelegate outlast the activity. Resetting them
        // to the empty list returns the app to the system locale, so the next test starts in
        // English again.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        app.close()
    }

    private fun text(id: Int) = context.getString(id)

    private fun click(tag: String) = compose.onNodeWithTag(tag).performClick()

    /** An entry of the settings list, scrolled into view first. */
    private fun clickEntry(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()

    private fun clickText(id: Int) = compose.onNodeWithText(text(id)).performClick()

    private fun openSettings() = click(MenuItems.PROFILE_BUTTON.fullIdentifier)

    /**
     * Waits until a web view of this app has loaded a URL containing part, and returns that full
     * URL.
     */
    private fun waitForUrl(part: String) = compose.waitForUrl(app, part)

    /**
     * useUnmergedTree keeps texts inside merged rows as separate entries, in tree order. This puts
     * a title and its value next to each other, which the developer options test relies on.
     */
    private fun shownTexts() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    @Test
    fun linksOpenInTheModalWebViewWithBackHomeAndNearby() {
        // Waits for the platform's home page first, so later waitForUrl calls see the pages the
        // settings entries load.
        waitForUrl("acme.standin.test")
        openSettings()
        mapOf(Tags.MY_DATA_ITEM to "/account/id/1", Tags.TERMS_OF_USE_ITEM to "/meta/termsofuse",
            Tags.PRIVACY_ITEM to "/meta/privacy", Tags.LEGAL_NOTICE_ITEM to "/meta/imprint").forEach { (item, path) ->
            clickEntry(item.fullIdentifier)
            assertEquals("https://acme.standin.test$path?lang=en", waitForUrl(path))
            // No page history: back closes the page and shows the settings again.
            click(MenuItems.BACK_BUTTON.fullIdentifier)
            // The entry being there again shows that back returned to the settings list, not to
            // the home screen.
            compose.onNodeWithTag(item.fullIdentifier).assertExists()
        }

        // The page reaches the platform's home: the home tab shows it and the settings close.
        clickEntry(Tags.TERMS_OF_USE_ITEM.fullIdentifier)
        waitForUrl("/meta/termsofuse")
        // The newest web view is the modal one that the entry just opened.
        val page = app.webViews().last()
        // Plays the page starting to load the platform's /home. The checks below expect the dialog
        // to close and the main view to load the home URL.
        shadowOf(page).webViewClient.onPageStarted(page, "https://acme.standin.test/home", null)
        compose.onNode(isDialog()).assertDoesNotExist()
        // The home tab loads the bare host with the language parameter, without the /home path.
        assertEquals("https://acme.standin.test?lang=en", waitForUrl("acme.standin.test"))

        // The page asks for the map: the nearby tab shows.
        openSettings()
        clickEntry(Tags.PRIVACY_ITEM.fullIdentifier)
        waitForUrl("/meta/privacy")
        (shadowOf(app.webViews().last()).getJavascriptInterface(Constants.JAVA_SCRIPT_HANDLER_NAME) as WebsiteInterface).showMap()
        // Running the main looper's queue lets any work the bridge call posted take effect before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNodeWithText(text(R.string.navigation_item_location)).assertExists()
        compose.onNode(isDialog()).assertDoesNotExist()
    }

    @Test
    fun languageChoiceSwitchesLocaleAndReloadsCategories() {
        click(MenuItems.CATEGORIES_BUTTON.fullIdentifier)
        // Opens the categories and waits up to 10 seconds for the "Viaggi" entry from the backend,
        // so a later reload has something loaded to replace.
        compose.waitUntil(10_000) { shownTexts().contains("Viaggi") }
        openSettings()
        // Before any choice, the language entry names the current language, English.
        compose.onNodeWithText("English").assertExists()

        // Cancel keeps the language.
        clickEntry(Tags.LANGUAGE_ITEM.fullIdentifier)
        compose.onNodeWithText("Italiano").performClick()
        clickText(R.string.lbl_cancel)
        // An empty list of application locales means the app still follows the system locale, so
        // cancel changed nothing.
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)

        clickEntry(Tags.LANGUAGE_ITEM.fullIdentifier)
        compose.onNodeWithText("Italiano").performClick()
        clickText(R.string.lbl_confirm)
        // Confirm stores the single tag "it" as the application locale.
        assertEquals("it", AppCompatDelegate.getApplicationLocales().toLanguageTags())

        // Closing the settings loads the categories again.
        app.backend.clearRequests()
        // The request log was cleared just before, so any categories request seen below comes from
        // closing the settings. The back button is matched inside the dialog because the tag alone
        // need not be unique on screen.
        compose.onNode(hasTestTag(MenuItems.BACK_BUTTON.fullIdentifier) and hasAnyAncestor(isDialog())).performClick()
        compose.waitUntil(10_000) { app.backend.requests.any { it.path == "/api/platform/categories" } }
    }

    @Test
    fun pushSwitchAsksForPermissionThenToggles() {
        openSettings()
        // The tag sits on the whole row, which takes the taps. The toggleable switch inside it is
        // matched separately so its on or off state can be read.
        val row = compose.onNodeWithTag(Tags.PUSH_NOTIFICATIONS_SWITCH.fullIdentifier).performScrollTo()
        val switch = compose.onNode(isToggleable() and hasAnyAncestor(hasTestTag(Tags.PUSH_NOTIFICATIONS_SWITCH.fullIdentifier)))
        switch.assertIsOff().assertIsDisplayed()

        // First tap: the system asks; denied, Android now wants a rationale.
        row.performClick()
        // With the rationale flag set to true after this denial, the next tap shows the app's own
        // rationale instead of the system request.
        denyNotificationPermission(rationaleNext = true)
        // Second tap: the rationale, whose allow asks again; denied for good.
        row.performClick()
        // The rationale's allow button starts a second system request. A denial with the rationale
        // flag false is how Android reports that the user has refused for good.
        clickText(R.string.onboarding_page_permission_notification_allow_text)
        denyNotificationPermission(rationaleNext = false)
        // Third tap: the dialog that leads to the app's system settings.
        row.performClick()
        // Requiring a click action picks the dialog's button out of any other node with the same
        // text.
        compose.onNode(hasText(text(R.string.lbl_settings)) and hasClickAction()).performClick()
        // The app's start of the system settings is caught by the application shadow rather than
        // run. The intent targets this package's details page.
        val settings = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${context.packageName}", settings.dataString)

        // Granted there; back in the app the switch toggles push.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Moving through STARTED back to RESUMED replays the return from the system settings, so
        // the screen can pick up the new grant.
        app.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        row.performClick()
        switch.assertIsOn()
        assertTrue(Appoxee.instance().isPushEnabled)
        row.performClick()
        switch.assertIsOff()
        assertFalse(Appoxee.instance().isPushEnabled)
    }

    /** The system's permission dialog denies the notification request; [rationaleNext] is what Android then reports. */
    private fun denyNotificationPermission(rationaleNext: Boolean) {
        // Lets the tap's permission request reach the activity before the shadow is read.
        compose.waitForIdle()
        app.scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), names.toList())
            // Set before the answer arrives, so the handling of the answer sees the rationale flag
            // this step wants.
            shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, rationaleNext)
            // The result intent carries the contract's extras back: the same names, and one DENIED
            // result for the one name.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        }
        compose.waitForIdle()
    }

    @Test
    fun versionLabelShowsAppAndCoreVersion() {
        openSettings()
        // The label must contain both the installed versionName and BuildKonfig.coreModuleVersion
        // as substrings.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        compose.onNodeWithTag(Tags.VERSION_STRING.fullIdentifier)
            .assert(hasText(versionName, substring = true))
            .assert(hasText(BuildKonfig.coreModuleVersion, substring = true))
    }

    @Test
    fun logoutLoadsLogoutPageThenEndsSessionOnLoginPage() {
        openSettings()
        clickEntry(Tags.LOGOUT_BUTTON.fullIdentifier)
        // Logout first loads the platform's /logout page in a web view.
        assertEquals("https://acme.standin.test/logout", waitForUrl("/logout"))
        // The newest web view is the one that loaded /logout.
        val hidden = app.webViews().last()
        // The platform answers with its login page.
        shadowOf(hidden).webViewClient.onPageFinished(hidden, "https://acme.standin.test/login")
        // The platform's sign-in page shows, with the way back to the platform selection.
        compose.waitUntil(10_000) { shownTexts().contains(text(R.string.login_back_to_selection)) }
        // A POST to the invalidate path shows that the session was also ended on the backend, not
        // only on the device.
        assertTrue(app.backend.requests.any { it.method == "POST" && it.path == "/api/token/invalidate" })
    }

    @Test
    fun developerOptionsShowSessionAndSwitchErrorPage() {
        // Waits for the home page, so that a session is fully set up before the session values are
        // read.
        waitForUrl("acme.standin.test")
        openSettings()
        // The developer options entry is tagged with a plain string, not an accessibility
        // identifier.
        clickEntry("showDeveloperOptions")
        // Reads the stored access token, refresh token and cookie. The !! fails the test if any of
        // them is missing.
        val (jwt, refresh, cookie) = runBlocking {
            listOf(koin<GetLoginTokenUsecase>()().first()!!, koin<GetRefreshTokenUsecase>()().first()!!, koin<GetCookieUsecase>()().first()!!)
        }
        // Each value is expected as the text right after its title. If a title were absent,
        // indexOf would give -1, and the comparison would be with texts[0].
        val texts = shownTexts()
        mapOf(
            "JWT Token issued" to date(jwt, "iat"), "JWT Token expires" to date(jwt, "exp"),
            "Refresh Token issued" to date(refresh, "iat"), "Refresh Token expires" to date(refresh, "exp"),
            "Cookie" to cookie,
        ).forEach { (title, value) -> assertEquals(title, value, texts[texts.indexOf(title) + 1]) }

        // Before the switch is used, no server error page is shown.
        compose.onNodeWithText(text(R.string.server_error_msg_title)).assertDoesNotExist()
        compose.onNodeWithText("Dummy error page").performClick()
        // Closing the settings with the dummy error page turned on brings up the server error
        // message.
        click(MenuItems.BACK_BUTTON.fullIdentifier)
        compose.onNodeWithText(text(R.string.server_error_msg_title)).assertExists()
    }

    /** A date claim of a JWT's payload, as the developer options write dates. */
    private fun date(token: String, claim: String): String {
        // The second dot-separated part of a JWT is the payload, in base64url. Java's URL decoder
        // accepts it without padding.
        val payload = String(Base64.getUrlDecoder().decode(token.split('.')[1]))
        // The claim must be written with no spaces around the colon, as compact JSON has it. A
        // missing claim fails at !!.
        val seconds = Regex("\"$claim\":(\\d+)").find(payload)!!.groupValues[1].toLong()
        // The claim's seconds times 1000 give the milliseconds Date needs. GMT and US symbols make
        // the text the same whatever the device's zone and locale.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(seconds * 1000))
    }

    @Test
    fun featureTogglesSwitchScanIconAndClearOnboarding() {
        // Taken from the graph before the toggle, so its viewState must follow the stored setting
        // when it changes afterwards.
        val login = koin<LoginViewModel>()
        openSettings()
        clickEntry("showWebToNative")
        // The scan icon is on by default, so a single tap turns it off in the stored settings.
        compose.onNodeWithText(text(R.string.android_settings_show_scan_icon)).performClick()
        compose.waitForIdle()
        assertEquals(false, koin<SettingsPreference>().showScanIcon)
        assertFalse(login.viewState.value.showScanButton)

        clickText(R.string.android_settings_clear_onboarding_cache)
        compose.waitForIdle()
        // The next start shows the onboarding again.
        app.scenario.close()
        // The cleared onboarding cache shows only on a fresh start, so the old scenario is closed
        // and the app restarted first.
        restartApp()
        // use closes the new scenario when the block ends, since app.scenario is already closed.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { shownTexts().contains(text(R.string.onboarding_page_benefits_title)) }
        }
    }
}
