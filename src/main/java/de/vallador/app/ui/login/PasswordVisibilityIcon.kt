package de.vallador.app.ui.login

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import de.vallador.app.ui.theme.AppTheme

/**
 * The visibility icon for a trailing icon slot, drawn with the theme's primary colour.
 *
 * contentDescription is null, so screen readers announce nothing for this icon unless the
 * enclosing control supplies a label.
 */
@Composable
private fun PasswordVisibilityIcon(image: ImageVector) =
        Icon(
            imageVector = image,
            contentDescription = null,
            tint = AppTheme.colors.primary
        )
