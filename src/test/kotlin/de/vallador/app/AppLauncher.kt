// Starts the app in its host here (Robolectric) against the stand-ins; the README's start command, not a test.
package de.vallador.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import de.vallador.app.ui.MainActivity
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.startApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendStandIn
import stubs.translations.TranslationServer
import java.io.File

/**
 * Starts the backend and translation stand-ins on this machine, stores the backend choice in the
 * devmode preferences as the backend environment dialog does, starts the manifest's Application and
 * then MainActivity, prints the texts of the first screen and saves it as target/start-screen.png.
 * Run: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val translations = TranslationServer(File("stubs/server/translations")).apply { start() }
        try {
            BackendStandIn.start().use { backend ->
                println("Backend stand-in: ${backend.apiUrl} (platforms *.${backend.platformDomain})")
                println("Translation stand-in: ${translations.url}")
                System.setProperty("phrase.ota", "vallador production ${translations.url}")
                startApp(BackendEnvironment.STAGING, UrlsConfig(backend.apiUrl, backend.platformDomain))

                ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                    compose.waitForIdle()
                    println("First screen shows:")
                    compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                        .fetchSemanticsNodes()
                        .flatMap { node -> node.config[SemanticsProperties.Text] }
                        .forEach { println("  ${it.text}") }
                    val png = File("target/start-screen.png").apply { parentFile.mkdirs() }
                    scenario.onActivity { activity ->
                        val view = activity.window.decorView
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        view.draw(Canvas(bitmap))
                        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    }
                    println("Screenshot: ${png.absolutePath}")
                }
            }
        } finally {
            translations.stop()
        }
    }
}
