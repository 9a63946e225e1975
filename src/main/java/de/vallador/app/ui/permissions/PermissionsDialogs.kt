/*
 * Shows a modal permission prompt in Compose: a card with a centered title, body text, a filled
 * positive button and, optionally, an underlined text button for the negative choice. Callers
 * supply the texts and click callbacks. Because back press and outside clicks are disabled, the
 * dialog stays on screen until the caller stops composing it, typically from one of the click
 * callbacks. Each visible element gets a test tag from the shared accessibility identifiers. A
 * preview renders the dialog with sample texts inside the app theme.
 */
package de.vallador.app.ui.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * The negative button is drawn only when both negativeButtonTitle and
 * onNegativeButtonClickListener are non-null. Passing just one of them hides the button without
 * any error.
 */
@Composable
fun PermissionDialog(
    title: String,
    text: String,
    positiveButtonTitle: String,
    onPositiveButtonClickListener: () -> Unit,
    negativeButtonTitle: String? = null,
    onNegativeButtonClickListener: (() -> Unit)? = null,
    onDismissRequest: () -> Unit
) {
    // onDismissRequest is forwarded, but the properties below block both gestures that would call
    // it. Clicking a button therefore does not close the dialog by itself; the caller has to drop
    // it from composition in its listener.
    Dialog(
        onDismissRequest = { onDismissRequest() },
        // Neither back press nor a click outside dismisses the dialog
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        // wrapContentHeight lets the card grow with the text length, while fillMaxWidth(1f) takes
        // the full width the dialog window allows.
        Card(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(1f),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = AppTheme.colors.onPrimary
        ) {
            // The 32.dp padding applies to all four sides, so the content sits inset from the
            // card's rounded edges.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // mergeDescendants = false keeps the test tag on this text node alone, so UI tests
                // can find the title separately from the body text.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics(mergeDescendants = false, properties = {
                            testTag = CBAccessibilityIdentifiers.PermissionDialog.MainScreen.TITLE.fullIdentifier
                        }),
                    text = title,
                    color = AppTheme.colors.primary,
                    style = AppTheme.typography.h3,
                    textAlign = TextAlign.Center
                )
                // Body text is placed 16.dp below the title.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .semantics(mergeDescendants = false, properties = {
                            testTag = CBAccessibilityIdentifiers.PermissionDialog.MainScreen.TEXT.fullIdentifier
                        }),
                    text = text,
                    color = AppTheme.colors.primary,
                    style = AppTheme.typography.body,
                    textAlign = TextAlign.Center
                )
                // The positive button sits 32.dp below the body text. Zero elevation draws it flat
                // against the card, and its click goes straight to the caller's listener.
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp)
                        .semantics(mergeDescendants = false, properties = {
                            testTag = CBAccessibilityIdentifiers.PermissionDialog.MainScreen.POSITIVE_BUTTON.fullIdentifier
                        }),
                    onClick = onPositiveButtonClickListener,
                    elevation = ButtonDefaults.elevation(0.dp)
                ) {
                    Text(
                        text = positiveButtonTitle,
                        style = AppTheme.typography.body
                    )
                }
                // Checking both values for null lets Kotlin smart-cast them, so they can be passed
                // as non-null text and onClick below.
                if (negativeButtonTitle != null && onNegativeButtonClickListener != null) {
                    TextButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics(mergeDescendants = false, properties = {
                                testTag = CBAccessibilityIdentifiers.PermissionDialog.MainScreen.NEGATIVE_BUTTON.fullIdentifier
                            }),
                        onClick = onNegativeButtonClickListener
                    ) {
                        // The text is underlined and uses the primary colour, so the negative
                        // choice reads as a link rather than a second filled button.
                        Text(
                            text = negativeButtonTitle,
                            color = AppTheme.colors.primary,
                            style = AppTheme.typography.body,
                            textDecoration = TextDecoration.Underline
                        )
                    }
                }
            }
        }
    }
}

@Preview(showSystemUi = true)
@Composable
private fun PermissionDialogPreview() {
    AppTheme {
        // Both negative arguments are set, so the preview shows all three interactive parts
        // together.
        PermissionDialog(
            title = "Title",
            text = "Text",
            positiveButtonTitle = "Positive",
            onPositiveButtonClickListener = { },
            negativeButtonTitle = "Negative",
            onNegativeButtonClickListener = { },
            onDismissRequest = { }
        )
    }
}
