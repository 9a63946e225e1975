package de.vallador.app.ui.onboarding

import androidx.compose.runtime.Composable

@Composable
internal fun OnboardingPageLambda1() {
    // Both callbacks are no-ops and both optional values are null.
    OnboardingPage({}, {}, null, null)
}
