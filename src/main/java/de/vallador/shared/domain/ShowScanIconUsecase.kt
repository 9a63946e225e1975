/*
 * Returns the repository's showScanIconFlow unchanged; invoke lets callers call the instance like
 * a function.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.SettingsRepository
import kotlinx.coroutines.flow.Flow

class ShowScanIconUsecase(private val settingsRepository: SettingsRepository) {

    operator fun invoke(): Flow<Boolean> = settingsRepository.showScanIconFlow
}
