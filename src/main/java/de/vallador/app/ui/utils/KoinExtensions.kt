package de.vallador.app.ui.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Resolves an instance from Koin outside a Koin-aware class, as the routes' anonymous
 * KoinComponent lookups do.
 */
inline fun <reified T : Any> getKoinInstance(): T = object : KoinComponent {}.get()
