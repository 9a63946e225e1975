/*
 * Reports whether experimental features are enabled by reading the flag from the settings
 * repository.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.SettingsRepository

class ExperimentalFeaturesEnabledUsecase(private val settingsRepository: SettingsRepository) {
    operator fun invoke(): Boolean {
        return settingsRepository.isExperimentalFeaturesEnabled()
    }
}
