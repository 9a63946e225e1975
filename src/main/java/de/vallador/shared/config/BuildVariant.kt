/*
 * Holds the build variants that createConfig uses to choose a VariantConfig subtype.
 */
package de.vallador.shared.config

enum class BuildVariant {
    ALPHA, BETA, LIVE
}
