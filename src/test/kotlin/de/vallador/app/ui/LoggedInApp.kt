package de.vallador.app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.General.MenuItems
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.domain.AcceptConsentUsecase
import de.vallador.shared.domain.AuthorizationUsecase
import de.vallador.shared.domain.EndWizardUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.koin
import de.vallador.shared.startApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn
import java.io.Closeable

/**
 * MainActivity as the launcher starts it, with anna signed in to the backend stand-in's platform
 * "acme" (onboarding done, consent given), launched with [intent] if given. Close it in @After.
 */
class LoggedInApp(intent: Intent? = null) : Closeable {
    /**
     * Started first because startApp needs its URLs, and closed last in close().
     */
    val backend: BackendStandIn = BackendStandIn.start()
    val scenario: ActivityScenario<MainActivity>

    init {
        // Must run before the use cases below, which are all taken from koin.
        startApp(BackendEnvironment.STAGING, UrlsConfig(backend.apiUrl, backend.platformDomain))
        runBlocking {
            koin<EndWizardUsecase>()()
            koin<SelectPlatformUsecase>()(PlatformData(101, "acme.${backend.platformDomain}", "Acme Benefits"))
            // The selected platform was stored on the line above, so the !! holds. A refused
            // sign-in fails the setup here.
            assertTrue(koin<AuthorizationUsecase>()("anna@acme.test", "Anna-pass1", koin<GetSelectedPlatformUsecase>()().first()!!))
            koin<AcceptConsentUsecase>()()
        }
        // setClass pins the intent to MainActivity. A link intent carries no component.
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java)
        else ActivityScenario.launch(intent.setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
    }

    /** The shown web views: the activity's first, then those of the open dialogs. */
    fun webViews(): List<WebView> {
        var found = emptyList<WebView>()
        scenario.onActivity { activity ->
            val roots = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
            found = roots.flatMap(::webViewsIn)
        }
        return found
    }

    /**
     * Depth-first, keeping only shown views, so web views hidden in the tree are skipped and the
     * order follows the tree.
     */
    private fun webViewsIn(view: View): List<WebView> = when (view) {
        is WebView -> listOfNotNull(view.takeIf { it.isShown })
        is ViewGroup -> (0 until view.childCount).flatMap { webViewsIn(view.getChildAt(it)) }
        else -> emptyList()
    }

    override fun close() {
        // The finally closes the backend even when closing the activity throws.
        try {
            scenario.close()
        } finally {
            backend.close()
        }
    }
}

/** Taps the bottom bar's [item]. */
fun ComposeTestRule.tab(item: MenuItems) = onNodeWithTag(item.fullIdentifier).performClick()

/** The web view of the shown page. */
fun ComposeTestRule.shownWebView(app: LoggedInApp): WebView? {
    // Lets the UI settle first, so a page just switched to is already in the tree.
    waitForIdle()
    // The last one is the topmost: an open dialog's when there is one, else the activity's. It is
    // null when none is shown.
    return app.webViews().lastOrNull()
}

/** Waits until the shown web view was last asked to load a URL holding [part], and returns that URL. */
fun ComposeTestRule.waitForUrl(app: LoggedInApp, part: String): String {
    // Fails after 10 s. lastLoadedUrl stays null until a load is asked for, so the safe calls keep
    // the check false until then.
    waitUntil(10_000) { shownWebView(app)?.let { shadowOf(it).lastLoadedUrl }?.contains(part) == true }
    return shadowOf(shownWebView(app)!!).lastLoadedUrl
}

/** A main-frame request for [url], as the web view hands it to its client when a link is tapped. */
fun pageRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
