/*
 * Builds a sample of the permission onboarding page by handing PermissionPageContent a fixed
 * OnBoardingPages value for the location offers page.
 */
package de.vallador.app.ui.onboarding.components

import androidx.compose.runtime.Composable
import de.vallador.app.R
import de.vallador.app.ui.onboarding.OnBoardingPages
import de.vallador.app.ui.onboarding.OnboardingType

// Preview content showing the location permission page
@Composable
internal fun PermissionPageContentSample() {
    // The click handler is an empty lambda, so the button in this sample does nothing.
    PermissionPageContent(
        onBoardingPages = OnBoardingPages(
            image = R.drawable.onboarding_location,
            title = R.string.onboarding_page_offers_title,
            text = R.string.onboarding_page_offers_text,
            onboardingType = OnboardingType.OFFERS,
            bottomTextResourceId = R.string.onboarding_page_button_use_location,
        ),
        onButtonClicked = {},
    )
}
