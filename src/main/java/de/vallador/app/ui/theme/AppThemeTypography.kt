/*
 * Holds the app's text styles by role (headings, body, subline and button); as a data class, it
 * compares by value.
 */
package de.vallador.app.ui.theme

import androidx.compose.ui.text.TextStyle

data class AppThemeTypography(
    val h1: TextStyle,
    val body: TextStyle,
    val bodyBold: TextStyle,
    val h3: TextStyle,
    val h2: TextStyle,
    val subline: TextStyle,
    val sublineSemiBold: TextStyle,
    val sublineBold: TextStyle,
    val button: TextStyle,
    val bodySmall: TextStyle,
    val bodySmallBold: TextStyle
)
