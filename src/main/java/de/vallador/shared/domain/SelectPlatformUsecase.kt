/*
 * Stores a chosen platform, merged with its platform info, as the user's selection, or clears
 * platform data when given null. SAML usage is checked first, then info is fetched by the platform
 * URL, and the merged copy goes to UserRepository.onPlatformSelected.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.network.platform.PlatformInfo
import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.data.repository.UserRepository

class SelectPlatformUsecase(
    private val userRepository: UserRepository,
    private val platformRepository: PlatformRepository,
) {
    suspend operator fun invoke(platform: PlatformData?) {
        // The SAML check runs before the info fetch and is skipped entirely for a null platform.
        platform?.let { platformRepository.checkPlatformForUsageOfSaml(it) }
        val platformInfo: PlatformInfo? = platform?.let {
            when {
                // An empty URL skips the fetch, leaving platformInfo null.
                it.url.isNotEmpty() -> platformRepository.getPlatformInfo(it.url)
                else -> null
            }
        }

        val platformData = if (platform != null) {
            // Without info, shortName is null, languages empty and showDisclaimer true, so the
            // disclaimer defaults to shown.
            platform.copy(
                shortName = platformInfo?.shortName,
                showDisclaimer = platformInfo == null || platformInfo.showDisclaimer,
                languages = platformInfo?.languages ?: emptyList()
            )
        } else {
            null
        }

        userRepository.onPlatformSelected(platformData)

        // if platform is null, clear platform related data
        if (platform == null) {
            // These clears run only after onPlatformSelected(null) has been called.
            platformRepository.clearSelectedPlatform()
            platformRepository.clearSamlData()
        }
    }
}
