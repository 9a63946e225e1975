/*
 * Renders one intro onboarding page as a full-screen column: a page image centred near the top,
 * then a title and body text, all taken from the resource ids in an OnBoardingPages value. Each of
 * the three elements carries a test tag from CBAccessibilityIdentifiers so UI tests can find it,
 * and a preview shows the benefits page inside AppTheme.
 */
package de.vallador.app.ui.onboarding.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.vallador.app.R
import de.vallador.app.ui.onboarding.OnBoardingPages
import de.vallador.app.ui.onboarding.OnboardingType
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

@Composable
fun IntroPageContent(onBoardingPages: OnBoardingPages) {
    // Background is applied before padding, so the gradient fills the whole screen while only the
    // content is inset 35dp per side; the infinite y end offset makes the fade run over the full
    // drawn height, from the theme background colour to primary.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(
                        AppTheme.colors.background,
                        AppTheme.colors.primary,
                    ),
                    Offset(0f, 0f),
                    Offset(0f, Float.POSITIVE_INFINITY),
                ),
            )
            .padding(horizontal = 35.dp),
    ) {
        // A fixed 125dp gap, not scaled to screen height, places the image below the top of the
        // column.
        Spacer(modifier = Modifier.height(125.dp))
        // A null contentDescription marks the image as decorative for accessibility services,
        // while its test tag stays visible to UI tests.
        Image(
            painter = painterResource(id = onBoardingPages.image),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .semantics {
                    testTag = CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.LOGO_IMAGE.fullIdentifier
                },
        )
        // Both texts fill the width so TextAlign.Center centres each line across the padded
        // column.
        Text(
            text = stringResource(id = onBoardingPages.title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .semantics {
                    testTag = CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.TITLE.fullIdentifier
                },
            color = AppTheme.colors.onPrimary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.h1,
        )
        Text(
            text = stringResource(id = onBoardingPages.text),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp)
                .semantics {
                    testTag = CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.SUBTITLE.fullIdentifier
                },
            color = AppTheme.colors.onPrimary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body,
        )
    }
}

@Preview
@Composable
private fun IntroPageContentPreview() {
    // AppTheme supplies the colours and typography that IntroPageContent reads.
    AppTheme {
        IntroPageContent(
            onBoardingPages = OnBoardingPages(
                image = R.drawable.onboarding_benefits,
                title = R.string.onboarding_page_benefits_title,
                text = R.string.onboarding_page_benefits_text,
                onboardingType = OnboardingType.INTRO,
            ),
        )
    }
}
