/*
 * Clears the onboarding cache by delegating to the user repository.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository

class ClearOnboardingCache(
    val userRepository: UserRepository,
) {
    operator fun invoke() {
        userRepository.clearOnboardingCache()
    }
}
