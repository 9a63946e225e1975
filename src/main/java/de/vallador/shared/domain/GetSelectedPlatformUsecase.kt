/*
 * Exposes UserRepository's stream of the selected platform's data; each emitted value may be null.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.repository.UserRepository
import kotlinx.coroutines.flow.Flow

class GetSelectedPlatformUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<PlatformData?> {
        return userRepository.platformDataFlow
    }
}
