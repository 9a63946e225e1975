/*
 * Returns PlatformRepository's platform info as it comes, null included, without any further
 * processing.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.platform.PlatformInfo
import de.vallador.shared.data.repository.PlatformRepository

class GetPlatformInfoUsecase(
    private val platformRepository: PlatformRepository
) {
    suspend operator fun invoke(): PlatformInfo? {
        return platformRepository.getPlatformInfo()
    }
}
