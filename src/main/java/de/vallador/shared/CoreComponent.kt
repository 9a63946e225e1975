/*
 * Takes build, country, backend and platform settings and turns them into a Koin module that is
 * registered beside the shared data, domain, UI and API modules. The push client and native
 * handler are registered as singletons exactly as they are passed in. initKoin starts the global
 * Koin context, so it has to run once, before anything resolves these types.
 */
package de.vallador.shared

import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.config.Country
import de.vallador.shared.config.NativeAppHandler
import de.vallador.shared.config.OperatingSystem
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.config.createConfig
import de.vallador.shared.di.apiModule
import de.vallador.shared.di.dataModule
import de.vallador.shared.di.domainModule
import de.vallador.shared.di.uiModule
import org.koin.core.context.startKoin
import org.koin.dsl.module

class CoreComponent(
    val variant: BuildVariant,
    val country: Country,
    val backendEnvironment: BackendEnvironment,
    val urlsConfig: UrlsConfig?,
    corePushNotificationClient: CorePushNotificationClient,
    nativeAppHandler: NativeAppHandler,
    operatingSystem: OperatingSystem,
    versionCode: String
) {

    val coreModule = module {
        // createConfig runs when coreModule is built during construction, not on first lookup, so
        // every CoreConfig request returns this one instance.
        val config = createConfig(variant, country, backendEnvironment, urlsConfig, operatingSystem, versionCode)
        single<CoreConfig> { config }
        single<CorePushNotificationClient> { corePushNotificationClient }
        single<NativeAppHandler> { nativeAppHandler }
    }

    fun initKoin() {
        startKoin {
            modules(coreModule, dataModule, domainModule, uiModule, apiModule)

        }.koin
    }
}
