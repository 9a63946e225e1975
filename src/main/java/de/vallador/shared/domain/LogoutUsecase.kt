/*
 * Logs the user out by delegating to UserRepository's suspending logout.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository

class LogoutUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke() {
        userRepository.logout()
    }
}
