/*
 * Wraps content in the app theme: the app values go to AppThemeProvider, and inside it a Material
 * theme is built from the provided app colors so that Material components match them.
 */
package de.vallador.app.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import de.vallador.shared.ui.main.PlatformDesign

/**
 * Fills the Material color slots that have no app counterpart: primaryVariant, secondaryVariant
 * and onError.
 */
private val dummyColor = Color(0xFFFF00FF)

@Composable
fun AppTheme(
    platformPrimaryColor: Color? = null,
    buttonTextColor: Color? = null,
    navBarItemsColor: Color? = null,
    navBarBackgroundColor: Color? = null,
    platformDesign: PlatformDesign? = null,
    content: @Composable() () -> Unit
) {
    AppThemeProvider(
        false,
        platformPrimaryColor,
        navBarItemsColor,
        buttonTextColor,
        navBarBackgroundColor,
        platformDesign
    ) {
        // Must sit inside AppThemeProvider, because AppTheme.colors reads the values it provides;
        // copy keeps the other fields of the enclosing Material colors, such as isLight.
        MaterialTheme(
            colors = MaterialTheme.colors.copy(
                primary = AppTheme.colors.platformPrimary,
                primaryVariant = dummyColor,
                secondary = AppTheme.colors.surface,
                secondaryVariant = dummyColor,
                background = AppTheme.colors.background,
                surface = AppTheme.colors.surface,
                error = AppTheme.colors.error,
                onPrimary = AppTheme.colors.background,
                onSecondary = AppTheme.colors.background_7,
                onBackground = AppTheme.colors.primary,
                onSurface = AppTheme.colors.primary,
                onError = dummyColor
            ),
            content = content
        )
    }
}
