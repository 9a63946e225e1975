/*
 * Logs in by forwarding username, password and platform data to the user repository and returning
 * the repository's Boolean result unchanged.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.repository.UserRepository

class AuthorizationUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke(username: String, password: String, platformData: PlatformData): Boolean =
        userRepository.login(
            username = username,
            password = password,
            platformData = platformData
        )
}
