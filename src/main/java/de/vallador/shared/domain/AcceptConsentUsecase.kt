/*
 * Suspending wrapper that records consent through the user repository's approveConsent.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository

class AcceptConsentUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke() {
        userRepository.approveConsent()
    }
}
