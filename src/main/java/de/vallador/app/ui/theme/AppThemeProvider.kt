package de.vallador.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import de.vallador.app.ui.utils.toColor
import de.vallador.shared.ui.main.PlatformDesign

/**
 * Colours read through AppTheme.colors. A suffix n (primary_5, background_7) is the base colour
 * mixed n tenths of the way towards the light end; the unsuffixed-underscore names are the same
 * tones. The nullable colours come from the selected platform and are null without one.
 */
data class AppThemeColors(
    val primary: Color = Color(0xFF1E1E1E),
    val background: Color = Color.White,
    val onPrimary: Color = Color.White,
    val surface: Color = Color.White,
    val error: Color = Color(0xFFD32F2F),
    val secondary: Color = Color(0xFF4A6FA5),
    val platformPrimary: Color = Color(0xFF4A6FA5),
    val buttonTextColor: Color? = null,
    val navBarItemsColor: Color? = null,
    val navBarBackgroundColor: Color? = null,
    val headerMobileBackgroundColor: Color? = null,
    val nrCbg3_1: Color? = null,
    val gradientPrimary: Color? = null,
) {
    /**
     * Mixes towards white in n tenths: n = 0 keeps the colour and n = 10 gives white.
     */
    private fun Color.tone(n: Int): Color = lerp(this, Color.White, n / 10f)
    /**
     * This is primary moved only a tenth of the way towards background, so the background_n tones
     * start from a colour close to primary.
     */
    private val darkBackground: Color get() = lerp(primary, background, 0.1f)

    val primary_1 get() = primary.tone(1)
    val primary_3 get() = primary.tone(3)
    val primary_5 get() = primary.tone(5)
    val primary_8 get() = primary.tone(8)
    val primary_9 get() = primary.tone(9)
    val primary7 get() = primary.tone(7)
    val background_1 get() = darkBackground.tone(1)
    val background_7 get() = darkBackground.tone(7)
    val background2 get() = darkBackground.tone(2)
    val background5 get() = darkBackground.tone(5)
    val secondary7 get() = secondary.tone(7)
    val surface_3 get() = primary.tone(3)
}

/**
 * Screens read these default colours when no AppThemeProvider sits above them.
 */
val LocalAppThemeColor = staticCompositionLocalOf { AppThemeColors() }

/**
 * AppThemeProvider provides only colours, so typography comes from this default unless a provider
 * elsewhere overrides it.
 */
val LocalAppThemeTypography = staticCompositionLocalOf {
    // Bold and semibold variants are copies of these bases, so each variant keeps its base's size
    // and line height.
    val body = TextStyle(fontSize = 16.sp, lineHeight = 22.sp)
    val subline = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
    val small = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    AppThemeTypography(
        h1 = TextStyle(fontSize = 28.sp, lineHeight = 34.sp, fontWeight = FontWeight.Bold),
        body = body,
        bodyBold = body.copy(fontWeight = FontWeight.Bold),
        h3 = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.Bold),
        h2 = TextStyle(fontSize = 24.sp, lineHeight = 30.sp, fontWeight = FontWeight.Bold),
        subline = subline,
        sublineSemiBold = subline.copy(fontWeight = FontWeight.SemiBold),
        sublineBold = subline.copy(fontWeight = FontWeight.Bold),
        button = body.copy(fontWeight = FontWeight.SemiBold),
        bodySmall = small,
        bodySmallBold = small.copy(fontWeight = FontWeight.Bold)
    )
}

/**
 * Provides AppTheme.colors for [content]: the platform colours replace the defaults where given,
 * and a dark theme swaps the text and background colours.
 */
@Composable
fun AppThemeProvider(
    darkTheme: Boolean,
    platformPrimaryColor: Color?,
    navBarItemsColor: Color?,
    buttonTextColor: Color?,
    navBarBackgroundColor: Color?,
    platformDesign: PlatformDesign?,
    content: @Composable () -> Unit
) {
    // A dark theme swaps primary and background, and every derived tone follows that swap.
    // gradientPrimary takes the platform colour as given, so it stays null without one, unlike
    // platformPrimary, which falls back.
    val defaults = AppThemeColors()
    val colors = AppThemeColors(
        primary = if (darkTheme) defaults.background else defaults.primary,
        background = if (darkTheme) defaults.primary else defaults.background,
        platformPrimary = platformPrimaryColor ?: defaults.platformPrimary,
        buttonTextColor = buttonTextColor,
        navBarItemsColor = navBarItemsColor,
        navBarBackgroundColor = navBarBackgroundColor,
        headerMobileBackgroundColor = platformDesign?.headerMobileBackgroundColor?.toColor(),
        nrCbg3_1 = platformDesign?.nrCbg3_1?.toColor(),
        gradientPrimary = platformPrimaryColor
    )
    CompositionLocalProvider(LocalAppThemeColor provides colors, content = content)
}
