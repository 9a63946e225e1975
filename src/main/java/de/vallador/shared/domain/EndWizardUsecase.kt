/*
 * Marks the wizard as ended through the user repository's endWizard.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository

class EndWizardUsecase(
    val userRepository: UserRepository,
) {
    operator fun invoke() {
        userRepository.endWizard()
    }
}
