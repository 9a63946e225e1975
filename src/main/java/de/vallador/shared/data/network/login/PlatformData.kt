/*
 * Holds one login platform and derives its links from the backend environment in the Koin-provided
 * CoreConfig, resolved again on every read. In production the stored url is used unchanged;
 * otherwise its first label is put in front of a domain rebuilt from the configured platform
 * domain. The registration and forgot-password links both build on urlWithProtocol.
 */
package de.vallador.shared.data.network.login

import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.CoreConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Serializable
data class PlatformData(
    val id: Int,
    @SerialName("platform_url")
    val url: String,
    val name: String,
    val shortName: String? = null,
    val showDisclaimer: Boolean = true,
    val languages: List<String> = emptyList(),
) {
    // CoreConfig is resolved from Koin on every access
    val urlWithProtocol: String
        get() = run {
            // First dot-separated label, e.g. "shop" from "shop.other.com".
            val activeSubdomain = url.split(".").getOrNull(0) ?: ""
            if (object : KoinComponent {
                    val value: CoreConfig by inject()
                }.value.variant.apiConfig.backendEnvironment == BackendEnvironment.PRODUCTION
            ) {
                "https://$url"
            } else {
                "https://$activeSubdomain.${constructPlatformDomainFromConfig()}"
            }
        }

    val registrationUrl: String
        get() = "$urlWithProtocol/registration"

    val forgotPasswordUrl: String
        get() = "$urlWithProtocol/login"

    fun constructPlatformDomainFromConfig(): String {
        val apiConfig = object : KoinComponent {
            val value: CoreConfig by inject()
        }.value.variant.apiConfig
        return if (apiConfig.backendEnvironment == BackendEnvironment.PRODUCTION) {
            // Drops the first label: "shop.other.com" gives "other.com".
            url.split(".").drop(1).joinToString(".")
        } else {
            // Rebuilds the configured platform domain, taking the environment part
            // and the top-level domain from the platform url where present
            val domainRegex = "(.*?)[.-]?([a-zA-Z]+)[.-]?([a-zA-Z]*)\\.([a-z]+)".toRegex()
            // Stays empty when no platform domain is configured; an empty value cannot match the
            // regex, so "" is returned.
            var domainPrefix: String = apiConfig.urlsConfig?.platformDomain ?: ""
            // Part of the url's second label before any hyphen: "other" for "shop.other.com".
            val domainPostfix: String = url.split(".").getOrNull(1)?.split("-")?.getOrNull(0) ?: ""
            val postfix: String? = url.split(".").takeLast(1).getOrNull(0)

            // Without a match the configured domain is returned unchanged.
            domainRegex.matchEntire(domainPrefix)?.let {
                val (subPrefix, pre, dev, tld) = it.destructured
                val topLevelDomain = when {
                    postfix.isNullOrEmpty() -> tld
                    else -> postfix
                }
                // Example: configured "app.main-dev.de" splits into "app", "main", "dev" and "de";
                // with url "shop.other.com" this yields "app.other-dev.com".
                domainPrefix = when {
                    subPrefix.isEmpty() -> ""
                    else -> "$subPrefix."
                } + when {
                    domainPostfix.isEmpty() -> pre
                    else -> domainPostfix
                } + when {
                    dev.isEmpty() -> ""
                    else -> "-$dev"
                } + "." + topLevelDomain
                domainPrefix
            }

            domainPrefix
        }
    }
}
