/*
 * Builds the login screen's modal dialogs for password reset, registration and single sign-on.
 * Each public composable resolves its string resources and test tags and passes them, together
 * with its two callbacks, to the private ThemedDialog. ThemedDialog lays out a headline, a body
 * text, a full-width button and an optional underlined text link in a scrollable card. Back press
 * and outside taps are ignored, so a dialog stays on screen until the caller removes it from
 * composition. The previews render each variant inside AppTheme with callbacks that do nothing.
 */
package de.vallador.app.ui.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.utils.Constants

/**
 * Dialog displayed in the login Screen, when the user clicks "forgot password?".
 *
 * Allows the user to follow a link to the web browser to set a new password.
 *
 * @param onCancelClicked Lambda to execute if the user presses "Cancel" in the Dialog.
 * @param onContinueClicked Lambda to execute if the user presses "Continue" in the Dialog.
 */
@Composable
fun ForgotPasswordDialog(
    onCancelClicked: () -> Unit,
    onContinueClicked: () -> Unit,
    ) {

    // The top button calls onContinueClicked and the underlined link calls onCancelClicked.
    // Because a bottom text is always passed here, the link is always shown.
    ThemedDialog(
        headline = stringResource(id = R.string.login_continue_in_browser_title),
        accessibilityHeadlineTag = CBAccessibilityIdentifiers.Login.ForgotPasswordDialog.TITLE.fullIdentifier,
        content = stringResource(id = R.string.dialog_forgot_password_content),
        accessibilityContentTag = CBAccessibilityIdentifiers.Login.ForgotPasswordDialog.SUBTITLE_1.fullIdentifier,
        topButtonText = stringResource(id = R.string.dialog_forgot_password_top_button),
        accessibilityTopButtonTag =  CBAccessibilityIdentifiers.Login.ForgotPasswordDialog.TOP_BUTTON.fullIdentifier,
        bottomButtonText = stringResource(id = R.string.dialog_forgot_password_bottom_button),
        accessibilityBottomButtonTag = CBAccessibilityIdentifiers.Login.ForgotPasswordDialog.BOTTOM_BUTTON.fullIdentifier,
        onCancelClicked = onCancelClicked,
        onContinueClicked = onContinueClicked
    )
}

/**
 * Registration variant of the same layout, with no KDoc of its own. As in ForgotPasswordDialog,
 * onContinueClicked drives the full-width button and onCancelClicked drives the underlined link
 * below it.
 */
@Composable
fun RegisterDialog(onCancelClicked: () -> Unit, onContinueClicked: () -> Unit) {
    ThemedDialog(
        headline = stringResource(id = R.string.dialog_registration_headline),
        accessibilityHeadlineTag = CBAccessibilityIdentifiers.Login.RegisterDialog.TITLE.fullIdentifier,
        content = stringResource(id = R.string.dialog_registration_text),
        accessibilityContentTag = CBAccessibilityIdentifiers.Login.RegisterDialog.SUBTITLE.fullIdentifier,
        topButtonText = stringResource(id = R.string.dialog_registration_btn_default),
        accessibilityTopButtonTag = CBAccessibilityIdentifiers.Login.RegisterDialog.TOP_BUTTON.fullIdentifier,
        bottomButtonText = stringResource(id = R.string.dialog_registration_btn_secondary),
        accessibilityBottomButtonTag = CBAccessibilityIdentifiers.Login.RegisterDialog.BOTTOM_BUTTON.fullIdentifier,
        onCancelClicked = onCancelClicked,
        onContinueClicked = onContinueClicked
    )
}

/**
 * Dialog introducing the user to Single sign-on (SSO). The primary button proceeds with SSO,
 * the secondary button is shown as an underlined text below it.
 */
@Composable
fun SamlUsageDialog(
    platformShortName: String,
    onPrimaryButtonClicked: () -> Unit,
    onSecondaryButtonClicked: () -> Unit
) {
    // platformShortName is passed as a format argument to the headline string only. The callback
    // names are swapped onto ThemedDialog's parameters: onPrimaryButtonClicked becomes the top
    // button's onContinueClicked, and onSecondaryButtonClicked becomes the link's onCancelClicked.
    ThemedDialog(
        headline = stringResource(R.string.dialog_saml_headline, platformShortName),
        accessibilityHeadlineTag = CBAccessibilityIdentifiers.Login.SAMLDialog.TITLE.fullIdentifier,
        content = stringResource(R.string.dialog_saml_content),
        accessibilityContentTag = CBAccessibilityIdentifiers.Login.SAMLDialog.SUBTITLE.fullIdentifier,
        topButtonText = stringResource(R.string.dialog_saml_button_primary),
        accessibilityTopButtonTag = CBAccessibilityIdentifiers.Login.SAMLDialog.TOP_BUTTON.fullIdentifier,
        bottomButtonText = stringResource(R.string.dialog_saml_button_text),
        accessibilityBottomButtonTag = CBAccessibilityIdentifiers.Login.SAMLDialog.BOTTOM_BUTTON
            .fullIdentifier,
        onCancelClicked = onSecondaryButtonClicked,
        onContinueClicked = onPrimaryButtonClicked
    )
}

/**
 * Generic dialog with a headline, a content text, a primary button and an optional underlined
 * text button, all kept inside a scrollable Column.
 */
@Composable
private fun ThemedDialog(
    headline: String,
    accessibilityHeadlineTag: String,
    content: String,
    accessibilityContentTag: String,
    topButtonText: String,
    accessibilityTopButtonTag: String,
    bottomButtonText: String? = null,
    accessibilityBottomButtonTag: String? = null,
    onCancelClicked: (() -> Unit)? = null,
    onContinueClicked: () -> Unit,
) {
    // onDismissRequest is empty and both dismiss flags are false, so the system never closes the
    // dialog. It disappears only when the caller stops composing it.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // wrapContentHeight lets the card grow only as tall as its column. fillMaxWidth(1f) takes
        // the full width that the dialog window offers.
        Card(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(1f),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = AppTheme.colors.onPrimary
        ) {
            // verticalScroll keeps every element reachable when the text is long or the font scale
            // is large. The 32dp horizontal padding insets all children, the full-width button
            // included. rememberScrollState keeps the scroll position across recompositions.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This spacer pairs with the 32dp spacer at the end of the column. Both sit inside
                // the scroll area, so they scroll away with the content.
                Spacer(modifier = Modifier.height(32.dp))
                Text(
                    modifier = Modifier.semantics {
                        // UI tests can find the headline by this identifier.
                        testTag = accessibilityHeadlineTag
                    },
                    text = headline,
                    style = AppTheme.typography.h3,
                    color = AppTheme.colors.primary,
                    textAlign = TextAlign.Center
                )
                // The 16dp top padding separates the body from the headline. The body uses body
                // typography and stays centered.
                Text(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .semantics {
                            testTag = accessibilityContentTag
                        },
                    text = content,
                    style = AppTheme.typography.body,
                    color = AppTheme.colors.primary,
                    textAlign = TextAlign.Center
                )

                // The button fills the column's width inside the 32dp side padding and has a fixed
                // height of Constants.BUTTON_HEIGHT. Zero elevation removes its shadow.
                Button(
                    onClick = { onContinueClicked() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp)
                        .height(Constants.BUTTON_HEIGHT)
                        .semantics {
                            testTag = accessibilityTopButtonTag
                        },
                    elevation = ButtonDefaults.elevation(0.dp)
                ) {
                    // The label sets no color, so it takes the button's default content color.
                    Text(
                        text = topButtonText,
                        style = AppTheme.typography.body
                    )
                }
                // With the default null bottomButtonText, neither the link nor its click handler
                // is composed, and only the top button remains.
                if (bottomButtonText != null) {
                    // The link is plain Text made clickable, not a Button. A tap when
                    // onCancelClicked is null does nothing.
                    Text(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clickable { onCancelClicked?.let { it() } }
                            .semantics {
                                // testTag takes a non-null String, so the tag is set only when an
                                // identifier was passed. The link then carries no tag otherwise.
                                if (accessibilityBottomButtonTag != null) {
                                    testTag = accessibilityBottomButtonTag
                                }
                            },
                        text = bottomButtonText,
                        style = AppTheme.typography.body,
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline
                    )
                }
               Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Preview of the password-reset dialog with empty lambdas, so its buttons do nothing.
 */
@Preview(name = "Forgot Password Dialog", showBackground = true)
@Composable
private fun ForgotPasswordDialogPreview() {
    // The dialog reads AppTheme.colors and AppTheme.typography, so it is rendered inside AppTheme.
    AppTheme {
        ForgotPasswordDialog(onCancelClicked = {}, onContinueClicked = {})
    }
}

/**
 * Preview of the registration dialog, built the same way as the password-reset preview.
 */
@Preview(name = "Register Dialog", showBackground = true)
@Composable
private fun RegisterDialogPreview() {
    AppTheme {
        RegisterDialog(onCancelClicked = {}, onContinueClicked = {})
    }
}

/**
 * Preview of the single sign-on dialog. It is the only variant that needs a headline argument.
 */
@Preview(name = "SAML Usage Dialog", showBackground = true)
@Composable
private fun SamlUsageDialogPreview() {
    AppTheme {
        // The literal "Platform" is formatted into the dialog_saml_headline string.
        SamlUsageDialog(
            platformShortName = "Platform",
            onPrimaryButtonClicked = {},
            onSecondaryButtonClicked = {}
        )
    }
}
