package de.vallador.app.ui.login

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/** Previews a composable in the light and the dark system theme. */
@Preview(name = "Light", showBackground = true)
@Preview(name = "Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class ThemePreviewLightDark

/** The app's standard preview set: light and dark, on a phone-sized canvas. */
@Preview(name = "Light", showBackground = true, device = "id:pixel_5")
@Preview(name = "Dark", showBackground = true, device = "id:pixel_5", uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class VallaDorPreviews
