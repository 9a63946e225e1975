/*
 * Declares one read-only languageCode that implementers must supply.
 */
package de.vallador.shared.config

interface NativeAppHandler {

    val languageCode: String

}
