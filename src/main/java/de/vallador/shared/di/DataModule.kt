/*
 * Registers the data layer's preferences, repositories and network handler as Koin singletons, so
 * each is created once on first request and then shared. Constructor arguments are filled by
 * get(), which Koin resolves by parameter type.
 */
package de.vallador.shared.di

import de.vallador.shared.data.network.NetworkCoreHandler
import de.vallador.shared.data.network.NetworkCoreHandlerImpl
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.data.preferences.search.SearchPreference
import de.vallador.shared.data.preferences.search.SearchRepository
import de.vallador.shared.data.preferences.settings.SettingsPreference
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.data.repository.FaqRepository
import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.data.repository.SettingsRepository
import de.vallador.shared.data.repository.UserRepository
import org.koin.dsl.module

val dataModule = module {
    single { OnboardingPreference() }
    single { UserPreference() }
    // Each get() needs exactly one matching definition among the loaded modules, or resolution
    // fails at runtime when this singleton is first requested.
    single { UserRepository(get(), get(), get(), get(), get()) }
    single { PlatformRepository(get(), get()) }
    single { SearchPreference() }
    single { SearchRepository(get()) }
    single { SettingsRepository(get(), get()) }
    // Declared after SettingsRepository, which may still depend on it, because Koin builds
    // singletons lazily, so order within the module doesn't matter.
    single { SettingsPreference() }
    single { FaqRepository(get(), get()) }
    // Bound to the interface type so that get() calls asking for NetworkCoreHandler resolve to
    // this implementation.
    single<NetworkCoreHandler> { NetworkCoreHandlerImpl() }
}
