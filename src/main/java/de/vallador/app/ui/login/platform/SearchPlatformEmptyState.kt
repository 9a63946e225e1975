/*
 * Renders a scrollable, top-aligned empty state for the platform search: an illustration followed
 * by a centred Markdown message. The column applies the caller's modifier first and then adds the
 * background and vertical scroll. Both children carry test tags from the shared accessibility
 * identifiers so UI tests can find them.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

import dev.jeziellago.compose.markdowntext.MarkdownText

@Composable
fun SearchPlatformEmptyState(modifier: Modifier = Modifier) {
    // Background comes before verticalScroll, so it fills the visible viewport rather than only
    // the scrolled content.
    Column(
        modifier = modifier
            .background(color = AppTheme.colors.onPrimary)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image is decorative, so contentDescription is null and screen readers skip it.
        // FillWidth scales it to the padded width while keeping its aspect ratio.
        Image(
            painter = painterResource(id = R.drawable.ic_search_empty),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .padding(horizontal = 20.dp)
                .semantics(mergeDescendants = false) {
                    testTag =
                        CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.INITIAL_IMAGE.fullIdentifier
                },
            contentScale = ContentScale.FillWidth
        )
        // The association name is a fixed empty string, so the generic message is used.
        val text = if ("".isEmpty())
            // The domain string fills the generic resource's only format argument. The association
            // variant takes the domain and then the association name.
            stringResource(R.string.msg_platform_search_empty, "benefitportal.example")
        else
            stringResource(
                R.string.msg_platform_search_empty_association,
                "benefitportal.example",
                "",
            )
        // Links are neither clickable nor auto-detected: disableLinkMovementMethod is true and
        // linkifyMask 0 turns off linkification.
        MarkdownText(
            markdown = text,
            modifier = Modifier
                .fillMaxWidth()
                .semantics(mergeDescendants = false) {
                    // The tag is set before the horizontal padding, so the tagged bounds include
                    // the 40 dp insets.
                    testTag =
                        CBAccessibilityIdentifiers.PlatformSelection.SearchScreen.INITIAL_TEXT.fullIdentifier
                }
                .padding(horizontal = 40.dp),
            style = AppTheme.typography.body.copy(textAlign = TextAlign.Center),
            disableLinkMovementMethod = true,
            linkifyMask = 0,
        )
    }
}
