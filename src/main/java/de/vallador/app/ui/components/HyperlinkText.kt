package de.vallador.app.ui.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import de.vallador.app.ui.theme.AppTheme

/**
 * Shows [text] with the first occurrence of each key of [links] as a link to its URL; tapping it
 * opens the URL.
 */
@Composable
fun HyperlinkText(text: String, links: Map<String, String>) {
    val linkStyle = TextLinkStyles(SpanStyle(color = AppTheme.colors.platformPrimary, textDecoration = TextDecoration.Underline))
    val annotated = buildAnnotatedString {
        // The plain text is appended whole first, so positions from text.indexOf line up with the
        // annotated string.
        append(text)
        links.forEach { (part, url) ->
            val start = text.indexOf(part)
            // A part that is not found in the text is skipped; otherwise only its first occurrence
            // becomes a link.
            if (start >= 0) addLink(LinkAnnotation.Url(url, linkStyle), start, start + part.length)
        }
    }
    Text(annotated, style = AppTheme.typography.body, color = AppTheme.colors.primary)
}
