/*
 * Moves a stored platform URL onto the platform selection by searching platforms by the URL's host
 * and selecting the first hit.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.preferences.getStoredPlatformUrl
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import io.ktor.http.Url

class MigratePlatformIfNeededUseCase(
    private val searchPlatformUsecase: SearchPlatformUsecase,
    private val selectPlatformUsecase: SelectPlatformUsecase,
    private val onboardingPreference: OnboardingPreference
) {
    suspend operator fun invoke() {
        val storedUrl = getStoredPlatformUrl()
        if (storedUrl.isEmpty()) {
            return
        }

        // Set before the search, so onboarding counts as shown even when no platform matches or
        // the search fails.
        onboardingPreference.onBoardingShown = true

        val url = Url(storedUrl)
        val platforms = searchPlatformUsecase(url.host)

        if (platforms.isEmpty()) {
            return
        }

        // The first result may itself be null, which SelectPlatformUsecase treats as clearing the
        // selection.
        selectPlatformUsecase(platforms.first())
    }
}
