/*
 * Checks under Robolectric how the Phrase SDK replaces built-in string resources with translations
 * it fetches from a TranslationServer that reads files under stubs/server/translations. The
 * companion starts that server once and sets the phrase.ota system property, which the Application
 * uses to set up the SDK and start an update. Each test then waits for that start update through
 * Phrase.translateRepository, triggers further fetches with update(), or switches locale with
 * changeLocale. The helpers poll the main looper because the SDK's results reach the test only as
 * work posted there.
 */
package com.ixmevel.android.sdk

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.test.core.app.ApplicationProvider
import de.vallador.app.R
import de.vallador.app.ui.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.translations.TranslationServer
import java.io.File

/**
 * The Application sets the SDK up from the setting "phrase.ota" and starts an update; the stand-in
 * serves stubs/server/translations/vallador/production/<locale>.xml.
 */
@RunWith(RobolectricTestRunner::class)
class PhraseTest {
    companion object {
        /**
         * One server serves the whole class; it is started before the first test and stopped after
         * the last.
         */
        private val server = TranslationServer(File("stubs/server/translations"))

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start()
            // The property is set after start() so that it can carry the server's URL. Its three
            // space-separated parts match the arguments that the cache test later passes to
            // Phrase.setup.
            System.setProperty("phrase.ota", "vallador production ${server.url}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app: Context = ApplicationProvider.getApplicationContext()

    /** Runs the main looper until [done] while the SDK's fetch thread talks to the stand-in. */
    private fun idleUntil(done: () -> Boolean) {
        // The ten-second cap makes a silent server fail the test with "Timed out" instead of
        // hanging the run.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            // Idling runs the work posted to the main looper, such as the update callbacks. The
            // short sleep gives the fetch thread time between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * A non-null repository means translations for the current locale have been loaded.
     */
    private fun awaitStartUpdate() = idleUntil { Phrase.translateRepository != null }

    private fun update(): String {
        // result stays null until one of the two callbacks runs. The loop exits only once it is
        // set, so the !! below cannot throw.
        var result: String? = null
        Phrase.updateTranslations(object : TranslationsSyncCallback {
            override fun onSuccess(translationsUpdated: Boolean) {
                result = if (translationsUpdated) "updated" else "not modified"
            }

            override fun onFailure() {
                result = "failure"
            }
        })
        idleUntil { result != null }
        return result!!
    }

    /** Switches the device locale, as the system announces it. */
    private fun changeLocale(qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        // The broadcast follows the qualifier change so that receivers see the new configuration.
        // The idle delivers the broadcast before the caller asserts.
        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `wrapped resources give the built-in text before the start update and the translation after it`() {
        // Both resource objects are taken before the update, so the later asserts show that the
        // same objects read the new values.
        val resources = Phrase.wrapContext(app).resources
        // MainActivity's delegate wraps the activity's base context the same way.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        assertEquals("Welcome", resources.getString(R.string.welcome_title))
        assertEquals("Welcome", activity.getString(R.string.welcome_title))

        awaitStartUpdate()

        assertEquals("Welcome back", resources.getString(R.string.welcome_title))
        assertEquals("Welcome back", activity.getString(R.string.welcome_title))
        // Strings the translations leave out stay built-in.
        assertEquals("VallaDor", resources.getString(R.string.app_name))
    }

    @Test
    fun `views the activity's delegate builds get the context they are inflated in`() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        // A wrapper that hands out the activity's own inflater, as wrapped resources do.
        val wrapped = ContextWrapper(activity)
        val view = activity.delegate.createView(null, "android.widget.FrameLayout", wrapped, Robolectric.buildAttributeSet().build())
        assertSame(wrapped, view!!.context)
    }

    @Test
    fun `a second fetch of the same version is not modified and keeps the cache`() {
        awaitStartUpdate()
        // The version is kept to show that a not-modified answer leaves the repository untouched.
        val version = Phrase.translateRepository!!.version

        assertEquals("not modified", update())
        // A not-modified fetch leaves nothing pending, so applyPendingUpdates returns false.
        assertFalse(Phrase.applyPendingUpdates())
        assertEquals(version, Phrase.translateRepository!!.version)

        // The next start loads the kept cache before any fetch.
        Phrase.setup(app, "vallador", "production", server.url)
        // The assert comes right after setup with no idling, so the version can only come from
        // what was stored on disk.
        assertEquals(version, Phrase.translateRepository!!.version)
        assertEquals("Welcome back", Phrase.wrapContext(app).getString(R.string.welcome_title))
    }

    @Test
    fun `a locale change loads that locale's cache`() {
        awaitStartUpdate()
        val resources = Phrase.wrapContext(app).resources

        // No German cache yet: built-in text, while the German translations are fetched.
        changeLocale("de-rDE")
        // Null right after the switch shows the English repository is dropped, so no other
        // locale's text is served.
        assertNull(Phrase.translateRepository)
        assertEquals("Welcome", resources.getString(R.string.welcome_title))
        // Polls until the German fetch has arrived and applyPendingUpdates reports that it applied
        // it.
        idleUntil { Phrase.applyPendingUpdates() }
        assertEquals("Willkommen", resources.getString(R.string.welcome_title))

        changeLocale("en-rUS")
        // Switching back needs no fetch: both locales now answer from their caches as soon as the
        // broadcast is handled.
        assertEquals("Welcome back", resources.getString(R.string.welcome_title))
        changeLocale("de-rDE")
        assertEquals("Willkommen", resources.getString(R.string.welcome_title))
    }

    @Test
    fun `a locale the server has no translations for fails and keeps the built-in text`() {
        awaitStartUpdate()

        changeLocale("fr-rFR")

        // The server holds no file for fr, so the callback reports failure and no repository is
        // set.
        assertEquals("failure", update())
        assertNull(Phrase.translateRepository)
        assertEquals("Welcome", Phrase.wrapContext(app).getString(R.string.welcome_title))
    }

    @Test
    fun `plural quantity names follow the translation's locale`() {
        awaitStartUpdate()
        val translations = PhraseTranslationsImpl()

        // Quantity picks the plural form: 1 gives the singular text, while 0 and 2 give the plural
        // one. An unknown key gives null instead of any fallback.
        assertEquals("%d platform found", translations.getQuantityString("search_results", 1))
        assertEquals("%d platforms found", translations.getQuantityString("search_results", 0))
        assertEquals("%d platforms found", translations.getQuantityString("search_results", 2))
        assertNull(translations.getQuantityString("unknown", 1))
    }

    @Test
    fun `arrays come whole from the translation`() {
        val resources = Phrase.wrapContext(app).resources
        // Before the update the built-in order is it, en, de. After it, the whole translated array
        // replaces the built-in one instead of being merged item by item.
        assertArrayEquals(arrayOf("it", "en", "de"), resources.getStringArray(R.array.languages))

        awaitStartUpdate()

        assertArrayEquals(arrayOf("en", "de", "it"), resources.getStringArray(R.array.languages))
        assertEquals(listOf("en", "de", "it"), resources.getTextArray(R.array.languages).map { it.toString() })
    }

    @Test
    fun `text is styled from HTML, unescaped and formatted`() {
        awaitStartUpdate()
        val resources = Phrase.wrapContext(app).resources

        // getText keeps the HTML markup as spans. getString with an argument instead fills the
        // text's format placeholder.
        val text = resources.getText(R.string.welcome_info) as Spanned
        assertEquals("Find your company's benefits platform to log in.", text.toString())
        // single() also fails if the translation produced more than one style span.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("benefits platform", text.substring(text.getSpanStart(bold), text.getSpanEnd(bold)))
        assertEquals("Search for a platform, e.g. acme", resources.getString(R.string.lbl_search_platform_hint, "acme"))
    }
}
