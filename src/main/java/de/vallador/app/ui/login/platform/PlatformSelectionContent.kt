/*
 * Lays out the platform selection screen as one vertically scrollable column: a logo, a welcome
 * title and markdown info text, a tappable search row and an optional scan link. The composable
 * keeps no state of its own. It only passes taps on to the callbacks it receives: onSearchSelected
 * from the search row, and onScanSelected from the scan link, which is composed only when
 * showScanButton is true. Every element except the spacers carries a test tag from
 * CBAccessibilityIdentifiers so UI tests can find it.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.jeziellago.compose.markdowntext.AutoSizeConfig
import dev.jeziellago.compose.markdowntext.MarkdownText
import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PlatformSelectionContent(
    showEnvironment: () -> Unit,
    onSearchSelected: () -> Unit,
    onScanSelected: () -> Unit,
    showScanButton: Boolean
) {
    // verticalScroll lets the whole screen scroll when the content is taller than the available
    // height, for example on a small display or with large font scaling.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // The spacers weighted 1 above and below the logo, and the one weighted 1.3 at the bottom,
        // share any free height in those proportions.
        Spacer(modifier = Modifier.weight(1f))

        Image(
            painter = painterResource(id = R.drawable.ic_cb_logo),
            contentDescription = stringResource(R.string.accessibility_logo),
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    enabled = false,
                    onLongClick = showEnvironment,
                    onClick = {}
                )
                .semantics {
                    testTag =
                        CBAccessibilityIdentifiers.PlatformSelection.MainScreen.LOGO_IMAGE.fullIdentifier
                }
        )

        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = stringResource(R.string.welcome_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .semantics {
                    testTag =
                        CBAccessibilityIdentifiers.PlatformSelection.MainScreen.WELCOME_TEXT.fullIdentifier
                },
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.h1
        )

        // Because onLinkClicked is an empty lambda, tapping a link inside the welcome info text
        // has no effect here.
        MarkdownText(
            markdown = stringResource(R.string.welcome_info),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 12.dp)
                .semantics {
                    testTag =
                        CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_FIELD_LABEL.fullIdentifier
                },
            style = AppTheme.typography.body.copy(
                color = AppTheme.colors.primary,
                textAlign = TextAlign.Center,
                lineHeight = 10.sp
            ),
            onLinkClicked = {}
        )

        // Modifier order matters here. The outer horizontal padding of 32dp and the top padding of
        // 16dp come before clickable, so those margins are not tappable. The clickable area starts
        // at the rounded background and takes in the inner 16dp padding and the 50dp-high content.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp)
                .clickable {
                    // Each tap on the row forwards to the caller, which decides what search means.
                    // The row holds no selection state.
                    onSearchSelected()
                }
                .background(
                    color = AppTheme.colors.primary_9,
                    shape = RoundedCornerShape(
                        size = 8.dp
                    )
                )
                .padding(horizontal = 16.dp)
                .height(50.dp)
                .semantics {
                    testTag =
                        CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_FIELD.fullIdentifier
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Links are not clickable here so the tap reaches the search row
            MarkdownText(
                markdown = stringResource(R.string.lbl_search_platform_hint, "platform.example"),
                modifier = Modifier.fillMaxWidth(),
                maxLines = 1,
                style = AppTheme.typography.body.copy(
                    color = AppTheme.colors.primary
                ),
                autoSizeConfig = AutoSizeConfig(10, 16, 1),
                disableLinkMovementMethod = true,
                linkifyMask = 0
            )

        }

        // When showScanButton is false, no node is composed here. The column then ends after the
        // search row, and the SCAN_QR_BUTTON tag is absent from the tree.
        if (showScanButton) Text(
            text = stringResource(R.string.platform_selection_scan_qr),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .padding(top = 32.dp)
                .clickable {
                    // As with the search row, the 32dp top and side padding sit outside clickable,
                    // so only the text bounds trigger onScanSelected.
                    onScanSelected()
                }
                .semantics {
                    testTag =
                        CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SCAN_QR_BUTTON.fullIdentifier
                },
            color = AppTheme.colors.primary,
            textDecoration = TextDecoration.Underline,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.body
        )

        // With a weight of 1.3 against 1 for each upper spacer, the gap below the controls is the
        // largest. This pushes the content group slightly above the middle of the free space.
        Spacer(modifier = Modifier.weight(1.3f))
    }
}
