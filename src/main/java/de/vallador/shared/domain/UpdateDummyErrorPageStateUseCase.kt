/*
 * Passes the enable flag straight to the repository's updateDummyErrorPageState through an invoke
 * operator, with no checks.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.SettingsRepository

class UpdateDummyErrorPageStateUseCase(
    private val settingsRepository: SettingsRepository
) {
    operator fun invoke(enable: Boolean) {
        settingsRepository.updateDummyErrorPageState(enable)
    }
}
