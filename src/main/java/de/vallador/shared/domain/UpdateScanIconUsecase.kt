/*
 * Forwards a Boolean to the repository's updateShowScanIcon; the instance is called directly
 * through invoke.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.SettingsRepository

class UpdateScanIconUsecase(private val settingsRepository: SettingsRepository) {

    operator fun invoke(value: Boolean) {
        settingsRepository.updateShowScanIcon(value)
    }
}
