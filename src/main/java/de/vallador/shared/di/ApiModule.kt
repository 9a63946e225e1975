/*
 * Koin module that declares both API clients as factories, so each lookup builds a new instance.
 */
package de.vallador.shared.di

import de.vallador.shared.data.network.ContentfulApi
import de.vallador.shared.data.network.PlatformApi
import org.koin.dsl.module

val apiModule = module {
    factory { PlatformApi(get(), get(), get()) }
    factory { ContentfulApi(get(), get()) }
}
