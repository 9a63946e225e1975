/*
 * Exposes PlatformRepository's platform design stream unchanged, so callers can collect design
 * updates whose values may be null.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.ui.main.PlatformDesign
import kotlinx.coroutines.flow.Flow

class GetPlatformDesignDataFlowUsecase(private val platformRepository: PlatformRepository) {
    operator fun invoke(): Flow<PlatformDesign?> {
        return platformRepository.platformDesignFlow
    }
}
