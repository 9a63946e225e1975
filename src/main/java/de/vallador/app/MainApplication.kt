package de.vallador.app

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.Gson
import com.ixmevel.android.sdk.Phrase
import com.ixmevel.android.sdk.TranslationsSyncCallback
import de.vallador.app.ui.login.faq.FaqViewModel
import de.vallador.app.ui.utils.getCurrentLanguageCodeSupportedByApp
import de.vallador.app.utils.Constants
import de.vallador.shared.CoreComponent
import de.vallador.shared.CorePushNotificationClient
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.NativeAppHandler
import de.vallador.shared.config.OperatingSystem
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.coreApplicationContext
import de.vallador.shared.data.network.login.PlatformData
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class MainApplication : Application() {

    companion object {
        /**
         * The build setting: ALPHA and BETA honour the devmode backend choice and offer the
         * experimental screens, LIVE is pinned to production.
         */
        val BUILD_VARIANT = BuildVariant.BETA
    }

    override fun onCreate() {
        super.onCreate()
        Napier.base(DebugAntilog())
        coreApplicationContext = this

        // Backend choice as BackendEnvironmentDialog stores it.
        val devMode = getSharedPreferences(Constants.SP_DEV_MODE, MODE_PRIVATE)
        val environment = BackendEnvironment.getByKey(devMode.getString(Constants.KEY_ENVIRONMENT, ""))
        val urlsConfig = devMode.getString(Constants.KEY_CUSTOM_API_CONFIG, null)
            ?.let { Gson().fromJson(it, UrlsConfig::class.java) }

        // Koin lives per process; a new Application in the same JVM (tests) replaces the old graph.
        stopKoin()
        // The long version code also includes versionCodeMajor where the platform has one, and it
        // is passed as a decimal string.
        CoreComponent(
            variant = BUILD_VARIANT,
            country = Constants.configCountry,
            backendEnvironment = environment,
            urlsConfig = urlsConfig,
            corePushNotificationClient = pushNotificationClient,
            nativeAppHandler = nativeAppHandler,
            operatingSystem = OperatingSystem.ANDROID,
            versionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toString(),
        ).initKoin()
        // App-side view models that the screens resolve through Koin.
        loadKoinModules(module { factory { FaqViewModel() } })

        // Over-the-air translations; the setting reads "<distribution> <environment> <server URL>".
        val (distribution, phraseEnvironment, serverUrl) =
            System.getProperty("phrase.ota", "vallador production https://ota.example").split(' ')
        // The property must have exactly three space-separated parts: fewer make the destructuring
        // throw, and extra parts are ignored. setup has to come before updateTranslations, because
        // until it runs the Phrase calls do nothing.
        Phrase.setup(this, distribution, phraseEnvironment, serverUrl)
        Phrase.updateTranslations(object : TranslationsSyncCallback {
            override fun onSuccess(translationsUpdated: Boolean) {
                // This loads what updateTranslations stored; when nothing new arrived there is
                // nothing to load.
                if (translationsUpdated) Phrase.applyPendingUpdates()
            }

            // A failed update is ignored and startup carries on.
            override fun onFailure() = Unit
        })
    }

    /**
     * Property initializers run at construction, before onCreate, so CoreComponent receives
     * non-null handlers.
     */
    private val nativeAppHandler = object : NativeAppHandler {
        // This is read on every access, so the current language is returned each time rather than
        // a value fixed at startup.
        override val languageCode: String
            get() = getCurrentLanguageCodeSupportedByApp(this@MainApplication)
    }

    /**
     * Push goes through Appoxee (SettingsScreen and onboarding switch it); only its push-enabled
     * flag is used, so there is no device id and no attribute store to update.
     */
    private val pushNotificationClient = object : CorePushNotificationClient {
        override val pushNotificationUserId: String?
            get() = null

        override fun shouldUpdatePlatformAttributes(platform: PlatformData?) = Unit
    }
}
