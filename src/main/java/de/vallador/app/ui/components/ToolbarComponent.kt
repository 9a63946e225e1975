/*
 * Builds a screen frame whose top bar holds an optional back icon, a title or "back" label, and an
 * optional profile icon, then passes the Scaffold's inner padding to the caller's content. Tapping
 * the profile icon sets a saved flag. While the flag is set, the settings modal is composed.
 * Dismissing the modal clears the flag and reports it through the callback. Each hidden icon is
 * replaced by a fixed-width spacer so the middle text keeps its position.
 */
package de.vallador.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import de.vallador.app.R
import de.vallador.app.ui.settings.SettingsModal
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers

/**
 * navController is handed unchanged to SettingsModal and may stay null. The back icon and the back
 * label both call onBackPressed.
 */
@Composable
fun ToolbarComponent(
    title: String,
    showSettingsIcon: Boolean = true,
    showBackIcon: Boolean = true,
    showBackLabel: Boolean = false,
    onBackPressed: () -> Unit,
    onSettingsDismissed: () -> Unit = {},
    onSettingsIsShown: () -> Unit = {},
    navController: NavHostController? = null,
    textAlign: TextAlign = TextAlign.Center,
    content: @Composable (PaddingValues) -> Unit
) {
    // rememberSaveable keeps the modal open across activity recreation, such as a rotation.
    var isSettingsShown by rememberSaveable { mutableStateOf(false) }
    // The theme's item colour may be null, so primary is used instead. This one tint covers both
    // icons and all the bar's text.
    val navbarColor = AppTheme.colors.navBarItemsColor ?: AppTheme.colors.primary

    // The test tag lets UI tests find the icon even though it has no content description.
    val backNavigationIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable {
                    onBackPressed()
                }
                .semantics {
                    testTag = CBAccessibilityIdentifiers.General.MenuItems.BACK_BUTTON.fullIdentifier
                },
            tint = navbarColor
        )
    }

    val profileIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Person,
            contentDescription = null,
            modifier = Modifier
                .padding(end = 12.dp)
                .clickable {
                    // This tap only sets the flag. The modal and onSettingsIsShown follow in the
                    // next composition, in the block at the end of this function.
                    isSettingsShown = true
                }
                .semantics {
                    testTag = CBAccessibilityIdentifiers.General.MenuItems.PROFILE_BUTTON.fullIdentifier
                },
            tint = navbarColor
        )
    }

    val toolBar: @Composable () -> Unit = {
        TopAppBar(
            backgroundColor = AppTheme.colors.headerMobileBackgroundColor ?: AppTheme.colors.background,
            contentColor = navbarColor
        ) {
            // weight(1f) makes the row take the bar's remaining width, so the middle text can
            // stretch between the two slots.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (showBackIcon) {
                    backNavigationIcon()
                } else {
                    // A default Icon is 24dp wide and has 12dp of padding, so it fills 36dp. This
                    // spacer takes the same width, which keeps the title from shifting when the
                    // icon is hidden.
                    Spacer(modifier = Modifier.width(36.dp))
                }
                // When the label is shown, the title is not shown at all. The weighted spacer then
                // pushes the profile slot to the far end.
                if (showBackLabel) {
                    Text(
                        text = stringResource(R.string.lbl_back),
                        style = AppTheme.typography.bodyBold,
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .clickable {
                                onBackPressed()
                            },
                        color = navbarColor,
                        textAlign = textAlign
                    )
                    Spacer(modifier = Modifier.weight(1f))
                } else {
                    // The weighted title fills the space between the slots, so textAlign positions
                    // it within that span.
                    Text(
                        text = title,
                        style = AppTheme.typography.bodyBold,
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 8.dp),
                        color = navbarColor,
                        textAlign = textAlign
                    )
                }
                if (showSettingsIcon) {
                    profileIcon()
                } else {
                    Spacer(modifier = Modifier.width(36.dp))
                }
            }
        }
    }

    Scaffold(
        topBar = toolBar,
        content = content
    )

    // onSettingsIsShown runs on every composition of this block while the flag is set, not just
    // once per opening.
    if (isSettingsShown) {
        onSettingsIsShown()
        SettingsModal(navController) {
            // Clearing the flag removes the modal on the next composition. After that, the caller
            // is notified.
            isSettingsShown = false
            onSettingsDismissed()
        }
    }
}
