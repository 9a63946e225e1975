/*
 * Renders one onboarding page from an OnBoardingPages value, which supplies the drawable and
 * string resource ids for the image, title, body text and an optional button label. The content
 * sits in one column with a fixed 125dp gap at the top. A weighted spacer pushes the button and a
 * 50dp bottom gap to the bottom of the screen. Each element carries a test tag so UI tests can
 * find it.
 */
package de.vallador.app.ui.onboarding.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.onboarding.OnBoardingPages
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.utils.Constants

/**
 * onButtonClicked can only fire when the page has a bottomTextResourceId, because the button is
 * created only then.
 */
@Composable
fun PermissionPageContent(
    onBoardingPages: OnBoardingPages,
    onButtonClicked: () -> Unit
) {
    // Alignment.Start is the column default. The image overrides it with its own centering, and
    // the texts fill the width and center their lines.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .padding(horizontal = 35.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Fixed offset from the top edge, so the image starts at the same height on every page.
        Spacer(modifier = Modifier.height(125.dp))
        // A null contentDescription makes screen readers skip the image. The semantics block still
        // adds a test tag.
        Image(
            painter = painterResource(id = onBoardingPages.image),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .semantics {
                    // This tag is the same for every page, whatever image the page supplies.
                    testTag =
                        CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.LOGO_IMAGE.fullIdentifier
                }
        )
        Text(
            text = stringResource(id = onBoardingPages.title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .semantics {
                    testTag =
                        CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.TITLE.fullIdentifier
                },
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.h1
        )
        Text(
            text = stringResource(id = onBoardingPages.text),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp)
                .semantics {
                    testTag =
                        CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.SUBTITLE.fullIdentifier
                },
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )

        // weight(1f) takes all vertical space the other children leave over. The button and bottom
        // spacer therefore sit at the bottom, and the top content stays at the top. It only works
        // as a direct child of this Column.
        Spacer(modifier = Modifier.weight(1f))

        // BOTTOM BUTTON
        onBoardingPages.bottomTextResourceId?.let { title ->
            Button(
                onClick = onButtonClicked,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Constants.BUTTON_HEIGHT)
                    .semantics {
                        // UI tests locate the button by this tag.
                        testTag =
                            CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.TOP_BUTTON.fullIdentifier
                    },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = AppTheme.colors.primary
                ),
                elevation = ButtonDefaults.elevation(
                    defaultElevation = 0.dp
                ),
                shape = RoundedCornerShape(8.dp)
            ) {
                // The label uses the same resource id whose presence decides whether the button
                // exists.
                Text(
                    stringResource(id = title),
                    style = AppTheme.typography.body
                )
            }
        }
        // This gap is added even when there is no button, so the content still ends 50dp above the
        // bottom.
        Spacer(modifier = Modifier.height(50.dp))
    }
}

/**
 * Shows the foreground-location page inside AppTheme with a click handler that does nothing.
 */
@Preview
@Composable
private fun PermissionPageContentPreview() {
    AppTheme {
        PermissionPageContent(
            OnBoardingPages.ForegroundLocationPermission(),
            onButtonClicked = {}
        )
    }
}
