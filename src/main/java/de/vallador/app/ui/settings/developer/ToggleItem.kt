/*
 * Draws one full-width settings row with a title on the left and a switch at the end, plus a
 * themed preview. The row keeps no state of its own: it reports taps through onCheckedChange and
 * shows whatever checked value the caller passes in, so the caller owns the toggle state and must
 * redraw with the new value.
 */
package de.vallador.app.ui.settings.developer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.vallador.app.ui.theme.AppTheme

@Composable
fun ToggleItem(
    title: String,
    checked: Boolean,
    onCheckedChange: () -> Unit,
) {
    // Tapping the row and tapping the switch both call the same callback without the new value, so
    // the caller must invert its current state itself.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange() }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all width the switch leaves over, which keeps the switch
        // pinned to the end of the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.primary,
            style = AppTheme.typography.bodySmallBold,
        )

        Switch(
            checked = checked,
            onCheckedChange = { onCheckedChange() },
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppTheme.colors.platformPrimary,
                checkedTrackColor = AppTheme.colors.background_7,
                uncheckedThumbColor = AppTheme.colors.background_7,
                uncheckedTrackColor = AppTheme.colors.background_7,
            ),
        )
    }
}

@ThemePreviews
@Composable
private fun ToggleItemPreview() {
    // The preview is wrapped in AppTheme so the colors and typography that ToggleItem reads from
    // it are available.
    AppTheme {
        Surface(color = AppTheme.colors.background2) {
            ToggleItem(
                title = "This is a developer toggle.",
                checked = true,
                onCheckedChange = {},
            )
        }
    }
}
