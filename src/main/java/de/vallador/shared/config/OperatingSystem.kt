/*
 * Lists two platforms, each paired with a lowercase code string.
 */
package de.vallador.shared.config

enum class OperatingSystem(val code: String) {
    ANDROID("android"),
    IOS("ios")
}
