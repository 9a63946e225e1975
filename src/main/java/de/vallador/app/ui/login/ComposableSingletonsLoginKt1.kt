package de.vallador.app.ui.login

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.runtime.Composable
import de.vallador.app.ui.theme.AppTheme

@Suppress("ktlint:standard:class-naming", "ktlint:standard:property-naming")
object `ComposableSingletons$LoginKt` {
    /**
     * Screen readers announce "error" for this icon; the tint comes from the theme's error color.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Error,
            contentDescription = "error",
            tint = AppTheme.colors.error,
        )
    }
}
