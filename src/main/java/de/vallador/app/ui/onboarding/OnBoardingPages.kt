package de.vallador.app.ui.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * bottomTextResourceId stays null unless a page sets an extra bottom text resource.
 */
data class OnBoardingPages(
    @DrawableRes val image: Int,
    @StringRes val title: Int,
    @StringRes val text: Int,
    val onboardingType: OnboardingType,
    @StringRes val bottomTextResourceId: Int? = null
)
