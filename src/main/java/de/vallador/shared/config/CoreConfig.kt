/*
 * Builds a CoreConfig by picking one VariantConfig subtype for the build variant and country. It
 * then wraps that subtype with the operating system and version code, both passed through
 * unchanged. An outer when on BuildVariant and an inner when on Country select the subtype, and
 * each branch only constructs it.
 */
package de.vallador.shared.config

data class CoreConfig(
    val variant: VariantConfig,
    val operatingSystem: OperatingSystem,
    val versionCode: String
)

@Suppress("LongMethod")
fun createConfig(
    variant: BuildVariant,
    country: Country,
    backendEnvironment: BackendEnvironment,
    urlsConfig: UrlsConfig?,
    operatingSystem: OperatingSystem,
    versionCode: String
): CoreConfig {
    /**
     * Neither when has an else branch, so a new BuildVariant entry or Country subtype needs a
     * branch here before the code compiles.
     */
    val config = when (variant) {
        // The ALPHA and BETA branches forward country, backendEnvironment and urlsConfig, and
        // urlsConfig may be null.
        BuildVariant.ALPHA -> when (country) {
            is Country.DE -> VariantConfig.AlphaConfigDE(country, backendEnvironment, urlsConfig)
            is Country.IT -> VariantConfig.AlphaConfigIT(country, backendEnvironment, urlsConfig)
            is Country.AT -> VariantConfig.AlphaConfigAT(country, backendEnvironment, urlsConfig)
            is Country.BE -> VariantConfig.AlphaConfigBE(country, backendEnvironment, urlsConfig)
            is Country.ES -> VariantConfig.AlphaConfigES(country, backendEnvironment, urlsConfig)
            is Country.CH -> VariantConfig.AlphaConfigCH(country, backendEnvironment, urlsConfig)
        }
        BuildVariant.BETA -> when (country) {
            is Country.DE -> VariantConfig.BetaConfigDE(country, backendEnvironment, urlsConfig)
            is Country.IT -> VariantConfig.BetaConfigIT(country, backendEnvironment, urlsConfig)
            is Country.AT -> VariantConfig.BetaConfigAT(country, backendEnvironment, urlsConfig)
            is Country.BE -> VariantConfig.BetaConfigBE(country, backendEnvironment, urlsConfig)
            is Country.ES -> VariantConfig.BetaConfigES(country, backendEnvironment, urlsConfig)
            is Country.CH -> VariantConfig.BetaConfigCH(country, backendEnvironment, urlsConfig)
        }
        // LIVE passes only the country. For example, createConfig(LIVE, Country.DE, STAGING, urls,
        // …) builds LiveConfigDE(country), and STAGING and urls are dropped.
        BuildVariant.LIVE -> when (country) {
            is Country.DE -> VariantConfig.LiveConfigDE(country)
            is Country.IT -> VariantConfig.LiveConfigIT(country)
            is Country.AT -> VariantConfig.LiveConfigAT(country)
            is Country.BE -> VariantConfig.LiveConfigBE(country)
            is Country.ES -> VariantConfig.LiveConfigES(country)
            is Country.CH -> VariantConfig.LiveConfigCH(country)
        }
    }

    return CoreConfig(
        variant = config,
        operatingSystem = operatingSystem,
        versionCode = versionCode
    )
}
