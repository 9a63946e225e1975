/*
 * Fetches the platform design, then has UserRepository reload platform data before handing back
 * the fetched design.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.platform.PlatformDesignDTO
import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.data.repository.UserRepository

class GetPlatformDesignUsecase(
    private val userRepository: UserRepository,
    private val platformRepository: PlatformRepository
) {
    suspend operator fun invoke(): PlatformDesignDTO? {
        // The reload in also runs after the fetch even when the design is null, and the fetched
        // value is returned as is.
        return platformRepository.getPlatformDesign().also {
            userRepository.reloadPlatformData()
        }
    }
}
