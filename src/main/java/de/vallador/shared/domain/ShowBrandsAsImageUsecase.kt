/*
 * Exposes the repository's showBrandsAsImageFlow unchanged, through invoke so callers can call the
 * instance directly.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.SettingsRepository
import kotlinx.coroutines.flow.Flow

class ShowBrandsAsImageUsecase(private val settingsRepository: SettingsRepository) {

    operator fun invoke(): Flow<Boolean> = settingsRepository.showBrandsAsImageFlow
}
