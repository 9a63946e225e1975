/*
 * Exposes UserRepository's login state as a stream of non-null booleans.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository
import kotlinx.coroutines.flow.Flow

class IsLoginUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<Boolean> = userRepository.isLoggedIn()
}
