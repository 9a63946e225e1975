/*
 * Fills the screen with an error state: a title, an optional error-code line, a message and a
 * retry button, centered horizontally. The caller supplies the code and the retry action, and the
 * composable keeps no state. Weighted spacers share out the leftover height.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.utils.Constants

@Composable
fun WebViewErrorContent(errorCode: Int? = null, onRetryClicked: () -> Unit = {}) {

    Column(
        Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The spacer weights 0.5, 0.7 and 1 take all leftover height in that ratio. For example,
        // 440 dp of free space becomes 100, 140 and 200 dp, so the text sits above the middle.
        Spacer(Modifier.weight(0.5f))
        Text(
            stringResource(R.string.server_error_msg_title),
            Modifier.padding(horizontal = 18.dp),
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.h2
        )

        // This line appears only when a code is given, and a null code leaves no gap.
        errorCode?.let { code ->
            Text(
                stringResource(R.string.server_error_msg_code, code),
                Modifier.padding(top = 8.dp),
                textAlign = TextAlign.Center,
                style = AppTheme.typography.bodySmall.copy(fontStyle = FontStyle.Italic)
            )
        }

        // The message and the button both take 70 percent of the width, so their edges line up.
        Text(
            stringResource(R.string.server_error_msg_text),
            Modifier
                .padding(top = 32.dp)
                .fillMaxWidth(0.7f),
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )

        Spacer(Modifier.weight(0.7f))

        // Each click calls the caller's callback, which does nothing by default.
        Button(
            onClick = { onRetryClicked() },
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .height(Constants.BUTTON_HEIGHT),
            elevation = ButtonDefaults.elevation(0.dp)
        ) {
            Text(stringResource(R.string.server_error_msg_btn))
        }

        Spacer(Modifier.weight(1f))
    }
}

@Preview
@Composable
private fun WebViewErrorContentPreview() {
    AppTheme {
        // With the defaults, the preview shows no code line and a button with no action.
        WebViewErrorContent()
    }
}
