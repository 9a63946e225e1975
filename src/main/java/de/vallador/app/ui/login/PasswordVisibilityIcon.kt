package de.vallador.app.ui.login

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import de.vallador.app.ui.theme.AppTheme

/**
 * Wraps the visibility icon as a composable lambda for a trailing icon slot, drawn with the
 * theme's primary colour.
 */
private class PasswordVisibilityIcon(
    private val image: ImageVector,
) : @Composable () -> Unit {

    /**
     * contentDescription is null, so screen readers announce nothing for this icon unless the
     * enclosing control supplies a label.
     */
    @Composable
    override fun invoke() =
        Icon(
            imageVector = image,
            contentDescription = null,
            tint = AppTheme.colors.primary
        )
}
