/*
 * Suspending invoke that delegates to the user repository's verifyCookie and returns nothing of
 * its own.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.UserRepository

class VerifyCookieExpirationUsecase(private val userRepository: UserRepository) {

    suspend operator fun invoke() {
        userRepository.verifyCookie()
    }
}
