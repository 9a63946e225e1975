/*
 * Shows the filled Material error icon tinted with the theme's error color, labelled "error" for
 * accessibility services.
 */
package de.vallador.app.ui.login

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.runtime.Composable
import de.vallador.app.ui.theme.AppTheme

@Composable
internal fun LoginErrorIcon() {
        Icon(
            imageVector = Icons.Filled.Error,
            contentDescription = "error",
            tint = AppTheme.colors.error,
        )
}
