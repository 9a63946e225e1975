/*
 * Renders OnboardingPage with two empty lambdas and two null arguments.
 */
package de.vallador.app.ui.onboarding

import androidx.compose.runtime.Composable

@Composable
internal fun OnboardingPageSample() {
    OnboardingPage({}, {}, null, null)
}
