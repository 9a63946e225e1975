/*
 * Exposes the current theme colors and typography from composition locals, readable only inside
 * composable functions.
 */
package de.vallador.app.ui.theme

import androidx.compose.runtime.Composable

object AppTheme {
    val colors: AppThemeColors
        @Composable
        get() = LocalAppThemeColor.current
    val typography: AppThemeTypography
        @Composable
        get() = LocalAppThemeTypography.current
}
