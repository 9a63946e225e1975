/*
 * Exposes UserRepository's consent flag as a flow of non-null booleans.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository
import kotlinx.coroutines.flow.Flow

class ShouldShowConsentUsecase(private val userRepository: UserRepository) {
    operator fun invoke(): Flow<Boolean> {
        return userRepository.shouldShowConsent
    }
}
