/*
 * Exposes PlatformRepository's SAML usage flag as a flow that can emit null besides true and
 * false.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.PlatformRepository
import kotlinx.coroutines.flow.Flow

class IsPlatformUsesSamlFlowUsecase(private val platformRepository: PlatformRepository) {
    operator fun invoke(): Flow<Boolean?> = platformRepository.platformUseSamlFlow
}
