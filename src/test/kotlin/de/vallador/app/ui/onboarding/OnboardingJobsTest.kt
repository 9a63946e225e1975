/*
 * Drives the first-run wizard from a fresh MainActivity under Robolectric. Each test installs the
 * key store provider, switches push off and launches the activity. It then taps and swipes through
 * the Compose pages and answers each system permission request by hand. answerPermissionRequest
 * takes the place of the system dialog: it reads the activity shadow's last request, grants it on
 * the application shadow if asked to, and passes the answer back through
 * onRequestPermissionsResult. Texts come from the app's string resources, so the assertions follow
 * the active locale.
 */
package de.vallador.app.ui.onboarding

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.appoxee.Appoxee
import de.vallador.app.MainApplication
import de.vallador.app.R
import de.vallador.app.ui.MainActivity
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers.OnboardingScreen.MainScreen as Tags
import de.vallador.shared.restartApp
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
import stubs.keystore.AndroidKeyStoreStandIn

/** The first-run wizard, through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobsTest {
    /**
     * An empty rule starts no activity of its own. It attaches to whichever activity the test
     * launches, so both the scenario from firstStart and the relaunch in the first test can be
     * reached through it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun firstStart() {
        // Installed before the launch, so the provider is already present for the whole start of
        // the app.
        AndroidKeyStoreStandIn.install()
        // Push starts off, so the later checks on isPushEnabled show the change that the wizard
        // itself makes.
        Appoxee.instance().isPushEnabled = false
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() = scenario.close()

    private fun text(id: Int) = app.getString(id)

    private fun shows(id: Int) = compose.onNodeWithText(text(id)).assertIsDisplayed()

    /** The system permission dialog: the permissions asked for, answered with [granted]. */
    private fun answerPermissionRequest(granted: Boolean): List<String> {
        // Lets the click that asked for the permission settle before the shadow is read, so
        // lastRequestedPermission is the request that click made.
        compose.waitForIdle()
        var asked = emptyList<String>()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            asked = request.requestedPermissions.toList()
            // Granting on the application shadow as well means later permission checks agree with
            // the result reported below.
            if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // There is one result per requested permission, all alike. For example, the two
            // location permissions denied give [DENIED, DENIED].
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(asked.size) { result })
        }
        // Lets the screen react to the answer before the caller asserts on it.
        compose.waitForIdle()
        return asked
    }

    @Test
    fun introSkipPermissionsAndFinish() {
        // Intro pages follow the swipe.
        shows(R.string.onboarding_page_benefits_title)
        // A left swipe on the first page's title moves the pager on to the next intro page.
        compose.onNodeWithText(text(R.string.onboarding_page_benefits_title)).performTouchInput { swipeLeft() }
        shows(R.string.onboarding_page_coupons_title)

        // Skip leads to the notification page, whose button asks for the permission.
        compose.onNodeWithTag(Tags.SKIP_BUTTON.fullIdentifier).performClick()
        shows(R.string.onboarding_page_reminders_title)
        compose.onNodeWithText(text(R.string.onboarding_page_button_enable_notifications)).performClick()
        // assertEquals on lists compares order, so this also checks that exactly one permission
        // was asked for.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), answerPermissionRequest(granted = true))
        assertTrue(Appoxee.instance().isPushEnabled)

        // The location page asks for location; the answer ends the wizard.
        shows(R.string.onboarding_page_offers_title)
        compose.onNodeWithText(text(R.string.onboarding_page_button_use_location)).performClick()
        // The location page asks for fine and coarse location in one request, in this order.
        assertEquals(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            answerPermissionRequest(granted = true)
        )
        // The welcome screen of the platform selection appearing here shows that the wizard has
        // ended.
        shows(R.string.welcome_title)

        // The next start goes straight to platform selection.
        scenario.close()
        // restartApp runs MainApplication.onCreate again. The welcome screen after the relaunch
        // must therefore come from the ended-wizard state kept in storage.
        restartApp()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        shows(R.string.welcome_title)
    }

    @Test
    fun deniedNotificationsShowInfoDialogThenLocationPage() {
        // Skip jumps straight from the first intro page to the notification page.
        compose.onNodeWithTag(Tags.SKIP_BUTTON.fullIdentifier).performClick()
        compose.onNodeWithText(text(R.string.onboarding_page_button_enable_notifications)).performClick()
        answerPermissionRequest(granted = false)
        // After a denial, push stays off.
        assertFalse(Appoxee.instance().isPushEnabled)
        // A denial brings up the notification info dialog, and its button leads on to the location
        // page.
        shows(R.string.permission_dialog_notification_title)
        compose.onNodeWithText(text(R.string.onboarding_page_permission_notification_info_button)).performClick()
        shows(R.string.onboarding_page_offers_title)
    }
}
