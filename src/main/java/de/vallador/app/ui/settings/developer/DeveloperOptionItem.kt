package de.vallador.app.ui.settings.developer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CopyAll
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.theme.AppTheme

/**
 * Shows a titled value that starts collapsed to one ellipsized line, with buttons to copy the full
 * value and to expand it. The copy always takes the whole content, even while only one line is
 * visible.
 */
@Suppress("FunctionName")
@Composable
fun DeveloperOptionItem(title: String, content: String) {
    // Start with the text collapsed to a single line
    var isHidden by remember { mutableStateOf(true) }

    // Context is needed for copying text to clipboard
    val context = LocalContext.current

    // Main column to hold the title and text
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row containing the title, copy icon, and expand/collapse icon
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Title text
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = AppTheme.colors.primary,
                style = AppTheme.typography.bodySmallBold
            )

            // Button to copy the content to the device's clipboard
            Icon(
                imageVector = Icons.Filled.CopyAll,
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .clickable {
                        // Get the clipboard service
                        val clipboardManager =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                        // Create a ClipData object with the content as the text
                        val clipData = ClipData.newPlainText("", content)

                        // Set the clipboard data
                        clipboardManager.setPrimaryClip(clipData)

                        // Show a toast message to indicate success (only for API 32 and below)
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                            // Android 13 (API 33) and later show their own confirmation when the
                            // clipboard changes, so a toast there would duplicate it; on older
                            // versions this toast is the only feedback.
                            Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
                        }
                    }
            )

            // Icon indicating whether text is collapsed or expanded, also handles tap to toggle
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier
                    .clickable {
                        // Flipping this state recomposes both the arrow rotation and the text's
                        // maxLines, so the icon and the body always agree on expanded or
                        // collapsed.
                        isHidden = !isHidden
                    }
                    .rotate(
                        degrees = if (isHidden) 0F else 180F,
                    )
            )
        }

        // Text that will either be truncated to one line or shown in full based on isHidden
        Text(
            text = content,
            modifier = Modifier
                .fillMaxWidth(),
            color = AppTheme.colors.background_7,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (isHidden) 1 else Int.MAX_VALUE,
            style = AppTheme.typography.subline
        )
    }
}

/**
 * Preview only, with sample values; it is never called from app code.
 */
@Suppress("FunctionNaming")
@Preview
@Composable
private fun DeveloperOptionItemPreview() {
    // The item reads colors and typography from AppTheme, so the preview must be wrapped in it to
    // render.
    AppTheme {
        // "Token" fits on one line, so collapsed and expanded look the same here. A longer value
        // is needed to see the ellipsis.
        DeveloperOptionItem(title = "JWT Token", content = "Token")
    }
}
