/*
 * Exposes the core module version as a fixed string.
 */
package de.vallador.shared

object BuildKonfig {
    val coreModuleVersion: String = "1.1.2"
}
