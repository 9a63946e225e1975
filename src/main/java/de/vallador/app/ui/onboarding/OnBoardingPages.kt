/*
 * Describes one onboarding screen by its image, title and text resources, its type and an optional
 * bottom text resource; the companion builds the offers page, which uses the location image and
 * the location button text.
 */
package de.vallador.app.ui.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.vallador.app.R

data class OnBoardingPages(
    @DrawableRes val image: Int,
    @StringRes val title: Int,
    @StringRes val text: Int,
    val onboardingType: OnboardingType,
    @StringRes val bottomTextResourceId: Int? = null
) {
    companion object {
        /** The location permission page that ends the onboarding. */
        fun ForegroundLocationPermission() = OnBoardingPages(
            R.drawable.onboarding_location,
            R.string.onboarding_page_offers_title,
            R.string.onboarding_page_offers_text,
            OnboardingType.OFFERS,
            R.string.onboarding_page_button_use_location
        )
    }
}
