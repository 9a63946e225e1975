/*
 * Forwards a Boolean to the repository's updateShowBrandsAsImage; invoke lets the instance be
 * called directly.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.SettingsRepository

class UpdateBrandsAsImageUsecase(private val settingsRepository: SettingsRepository) {

    operator fun invoke(value: Boolean) {
        settingsRepository.updateShowBrandsAsImage(value)
    }
}
