/*
 * Exposes the stored cookie only while it is unexpired. Each Set-Cookie header value from the user
 * repository is parsed with Ktor and passed through if its expiry lies after the current time,
 * otherwise null.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository
import io.ktor.http.parseServerSetCookieHeader

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class GetCookieUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<String?> =
        userRepository.cookieFlow.map {
            if (it != null) {
                val now = Clock.System.now()
                val parsed = parseServerSetCookieHeader(it)
                val expirationDuration = parsed.expires?.timestamp?.let { timestamp->
                    timestamp.toDuration(DurationUnit.MILLISECONDS)
                }
                // A cookie with no Expires attribute is also dropped, since a null duration fails
                // the check.
                if (expirationDuration != null && expirationDuration > now.toEpochMilliseconds()
                        .toDuration(DurationUnit.MILLISECONDS)
                ) it else null
            } else {
                null
            }
        }
}
