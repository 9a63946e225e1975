/*
 * Checks, through the API part of the config that createConfig builds, that a LIVE build ignores
 * the custom URLs and environment and uses the production defaults for Italy, while ALPHA and BETA
 * take both as given. It also checks how BackendEnvironment keys are matched.
 */
package de.vallador.shared.config

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateConfigTest {

    private val italy = Country.IT("de.vallador.app")
    private val override = UrlsConfig("https://api.standin.test", "standin.test")

    /**
     * Fixes country, override, Android and version "1", and keeps only the API config, so each
     * case varies just the variant and the environment.
     */
    private fun urls(variant: BuildVariant, environment: BackendEnvironment) =
        createConfig(variant, italy, environment, override, OperatingSystem.ANDROID, "1")
            .variant.apiConfig

    @Test
    fun liveIgnoresTheOverrideWhileAlphaAndBetaTakeIt() {
        // STAGING is requested here, so the PRODUCTION result shows that LIVE drops the requested
        // environment as well as the override URLs.
        val live = urls(BuildVariant.LIVE, BackendEnvironment.STAGING)
        assertEquals(BackendEnvironment.PRODUCTION, live.backendEnvironment)
        assertEquals(ApiConfigUtils.getDefaultConfig(italy, BackendEnvironment.PRODUCTION), live.urlsConfig)
        for (variant in listOf(BuildVariant.ALPHA, BuildVariant.BETA)) {
            val config = urls(variant, BackendEnvironment.STAGING)
            assertEquals(BackendEnvironment.STAGING, config.backendEnvironment)
            assertEquals(override, config.urlsConfig)
        }
    }

    @Test
    fun environmentKeysMatchExactlyAndFallBackToProduction() {
        assertEquals(BackendEnvironment.STAGING, BackendEnvironment.getByKey("Staging"))
        // The match is case-sensitive: a lower-case key gives the same PRODUCTION fallback as a
        // null key.
        assertEquals(BackendEnvironment.PRODUCTION, BackendEnvironment.getByKey("staging"))
        assertEquals(BackendEnvironment.PRODUCTION, BackendEnvironment.getByKey(null))
    }
}
