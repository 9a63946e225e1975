/*
 * Wraps one platform URL, serialized as a JSON object with the single key platform_url.
 */
package de.vallador.shared.data.network.platform

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlatformUrlRequest(@SerialName("platform_url") val platformUrl: String)
