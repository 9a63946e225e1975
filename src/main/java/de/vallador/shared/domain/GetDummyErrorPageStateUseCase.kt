/*
 * Exposes the settings repository's flow of the dummy error page state without changing it.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.SettingsRepository

import kotlinx.coroutines.flow.Flow

class GetDummyErrorPageStateUseCase(private val settingsRepository: SettingsRepository) {
    operator fun invoke(): Flow<Boolean> {
        return settingsRepository.dummyErrorPageStateFlow
    }
}
