/*
 * Searches platforms by a query string through UserRepository; the returned list can contain null
 * entries.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.repository.UserRepository

class SearchPlatformUsecase(private val userRepository: UserRepository) {
    suspend operator fun invoke(query: String): List<PlatformData?> {
        return userRepository.searchPlatform(query)
    }
}
