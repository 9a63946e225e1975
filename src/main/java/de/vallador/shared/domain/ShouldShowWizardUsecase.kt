/*
 * Returns UserRepository's wizard decision directly, without suspending or a flow.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository

class ShouldShowWizardUsecase(val userRepository: UserRepository) {

    operator fun invoke(): Boolean {
        return userRepository.shouldShowWizard()
    }
}
