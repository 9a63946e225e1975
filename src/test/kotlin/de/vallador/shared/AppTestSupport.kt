package de.vallador.shared

import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import de.vallador.app.MainApplication
import de.vallador.app.utils.Constants
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import org.koin.core.context.GlobalContext
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * Starts the app the way MainApplication does, on the backend named in the devmode preferences
 * (written as BackendEnvironmentDialog writes them).
 */
fun startApp(environment: BackendEnvironment, urlsConfig: UrlsConfig? = null) {
    AndroidKeyStoreStandIn.install()
    // commit = true writes at once, so the onCreate in restartApp reads the new backend settings.
    ApplicationProvider.getApplicationContext<MainApplication>().getSharedPreferences(Constants.SP_DEV_MODE, 0).edit(commit = true) {
        putString(Constants.KEY_ENVIRONMENT, environment.key)
        urlsConfig?.let { putString(Constants.KEY_CUSTOM_API_CONFIG, Gson().toJson(it)) }
    }
    restartApp()
}

/** A new start of the process: a fresh Koin graph over the stored files. */
fun restartApp() = ApplicationProvider.getApplicationContext<MainApplication>().onCreate()

/**
 * Resolves from whichever graph the latest restartApp built.
 */
inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
