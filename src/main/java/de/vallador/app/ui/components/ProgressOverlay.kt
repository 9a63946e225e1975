/*
 * Draws a full-screen translucent layer with a centered black spinner to cover content while
 * something loads, plus a preview that shows it inside the app theme.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

@Composable
fun ProgressOverlay(modifier: Modifier = Modifier, alpha: Float = 0.6f) {
    // Modifiers apply in order: the caller's modifier first, then full size, then the onPrimary
    // tint at the given alpha (default 0.6; 0 is fully clear), then a test tag for UI tests.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.colors.onPrimary.copy(alpha))
            .semantics { testTag = CBAccessibilityIdentifiers.General.Items.LOADING.fullIdentifier },
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(Modifier.size(60.dp), Color.Black)
    }
}

@Composable
@Preview
fun PreviewProgressOverlay() {
    AppTheme {
        ProgressOverlay()
    }
}
