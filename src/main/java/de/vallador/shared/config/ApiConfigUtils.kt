/*
 * Maps each pair of BackendEnvironment and Country to a fixed UrlsConfig built from literal
 * strings. An outer when picks the environment and an inner when picks the country. The object
 * holds no state, so getDefaultConfig can be called at any time and builds a new UrlsConfig on
 * each call.
 */
package de.vallador.shared.config

/**
 * Both when blocks list every case with no else branch. Adding a BackendEnvironment entry or a
 * Country subtype therefore stops compilation until a matching UrlsConfig branch is written here.
 */
object ApiConfigUtils {

    /**
     * Provides the default [UrlsConfig] based on the selected [Country] and [BackendEnvironment].
     */
    @Suppress("LongMethod")
    fun getDefaultConfig(
        country: Country,
        backendEnvironment: BackendEnvironment
    ) =
        when (backendEnvironment) {
            // In production every country gets the same first argument, an https URL. Only the
            // second argument, a host without a scheme, changes by country: Country.AT, for
            // example, gives portal-at.example.
            BackendEnvironment.PRODUCTION -> when (country) {
                is Country.DE -> UrlsConfig(
                    "https://service-gateway.portal-prod.example",
                    "portal-de.example"
                )
                is Country.AT -> UrlsConfig(
                    "https://service-gateway.portal-prod.example",
                    "portal-at.example"
                )
                is Country.ES -> UrlsConfig(
                    "https://service-gateway.portal-prod.example",
                    "portal-es.example"
                )
                is Country.IT -> UrlsConfig(
                    "https://service-gateway.portal-prod.example",
                    "portal-it.example"
                )
                is Country.BE -> UrlsConfig(
                    "https://service-gateway.portal-prod.example",
                    "portal-be.example"
                )
                is Country.CH -> UrlsConfig(
                    "https://service-gateway.portal-prod.example",
                    "portal-ch.example"
                )
            }
            // Staging follows the same pattern with a dev-1 prefix on both values. Country.IT, for
            // example, yields the shared dev-1 https URL and dev-1.portal-staging-it.example.
            BackendEnvironment.STAGING -> when (country) {
                is Country.DE -> UrlsConfig(
                    "https://service-gateway.dev-1.portal-staging.example",
                    "dev-1.portal-staging-de.example"
                )
                is Country.AT -> UrlsConfig(
                    "https://service-gateway.dev-1.portal-staging.example",
                    "dev-1.portal-staging-at.example"
                )
                is Country.ES -> UrlsConfig(
                    "https://service-gateway.dev-1.portal-staging.example",
                    "dev-1.portal-staging-es.example"
                )
                is Country.IT -> UrlsConfig(
                    "https://service-gateway.dev-1.portal-staging.example",
                    "dev-1.portal-staging-it.example"
                )
                is Country.BE -> UrlsConfig(
                    "https://service-gateway.dev-1.portal-staging.example",
                    "dev-1.portal-staging-be.example"
                )
                is Country.CH -> UrlsConfig(
                    "https://service-gateway.dev-1.portal-staging.example",
                    "dev-1.portal-staging-ch.example"
                )
            }
        }
}
