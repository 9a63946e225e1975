/*
 * Checks two rules that the other tests depend on. The first is how a platform's host URL follows
 * the configured backend environment. The second is how JwtParser reads iat and exp from a token's
 * payload. startApp writes the environment into the devmode preferences and restarts the app, so
 * one PlatformData gives a different urlWithProtocol after each call.
 */
package de.vallador.shared

import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.data.network.login.PlatformData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

/** The rules the jobs rest on (createConfig and BackendEnvironment.getByKey: config/CreateConfigTest). */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun platformHostIsTheUrlInProductionAndRebuiltFromTheDomainSettingElsewhere() {
        // The same object is reused across restarts. Its URL is worked out from the current
        // configuration, not fixed when it is built.
        val platform = PlatformData(1, "x.y-z.com", "X")
        startApp(BackendEnvironment.PRODUCTION)
        assertEquals("https://x.y-z.com", platform.urlWithProtocol)
        assertEquals("y-z.com", platform.constructPlatformDomainFromConfig())
        // The domain as BackendEnvironmentDialog stores it, stray separators and spaces dropped.
        startApp(BackendEnvironment.STAGING, UrlsConfig("https://gateway.test", " a. b-c.de;".filterUnsupportedCharsInDomain()))
        assertEquals("https://x.a.y-c.com", platform.urlWithProtocol)
        startApp(BackendEnvironment.STAGING, UrlsConfig("https://gateway.test", "localhost"))
        assertEquals("https://x.localhost", platform.urlWithProtocol)
    }

    @Test
    fun jwtPayloadGivesIssuedAndExpiryTimes() {
        // Joins the header, payload and signature parts, each as unpadded base64url, with dots.
        fun jwt(payload: String) = listOf("""{"alg":"HS256"}""", payload, "signature")
            .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
        assertEquals(JwtTokenData(1700000000, 1700000900), JwtParser().getPayload(jwt("""{"sub":"???","iat":1700000000,"exp":1700000900}""")))
        // A payload with no exp claim gives null for the expiry instead of failing.
        assertEquals(JwtTokenData(1700000000, null), JwtParser().getPayload(jwt("""{"iat":1700000000}""")))
        // A string that does not parse as a token gives null.
        assertNull(JwtParser().getPayload("not-a-token"))
    }
}
