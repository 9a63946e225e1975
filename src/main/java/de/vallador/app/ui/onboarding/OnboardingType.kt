/*
 * Lists the onboarding page kinds: intro, notifications and offers.
 */
package de.vallador.app.ui.onboarding

enum class OnboardingType {
    INTRO,
    NOTIFICATIONS,
    OFFERS,
}
