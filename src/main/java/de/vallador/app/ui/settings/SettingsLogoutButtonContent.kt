/*
 * Draws the log out label in the theme's onPrimary colour and body style, for use as a button's
 * content.
 */
package de.vallador.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme

/**
 * Content of the log out button: the log out label.
 */
@Composable
internal fun RowScope.SettingsLogoutButtonContent() {
        // The RowScope receiver means this can only be called inside a row scope, such as a
        // button's content lambda.
        Text(
            text = stringResource(R.string.settings_log_out_label),
            color = AppTheme.colors.onPrimary,
            style = AppTheme.typography.body,
        )
}
