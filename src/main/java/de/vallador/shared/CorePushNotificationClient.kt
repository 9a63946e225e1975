/*
 * The caller gives this to CoreComponent to supply the push user ID and to receive platform
 * attribute updates.
 */
package de.vallador.shared

import de.vallador.shared.data.network.login.PlatformData

interface CorePushNotificationClient {
    val pushNotificationUserId: String?

    fun shouldUpdatePlatformAttributes(platform: PlatformData?)
}
