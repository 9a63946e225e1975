/*
 * Exposes the user repository's login token flow unchanged; null values pass straight through.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository

import kotlinx.coroutines.flow.Flow

class GetLoginTokenUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<String?> =
        userRepository.loginTokenFlow
}
