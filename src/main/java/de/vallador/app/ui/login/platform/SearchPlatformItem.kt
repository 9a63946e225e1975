/*
 * Draws one platform entry as a two-line column: its name in bold body style, then its url in body
 * style, both in the theme's primary color.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp

import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.shared.data.network.login.PlatformData

@Composable
internal fun SearchPlatformItem(item: PlatformData) {
  // Top arrangement with Start alignment stacks the title over the url, left-aligned.
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Text(text = item.name, color = AppTheme.colors.primary, style = AppTheme.typography.bodyBold, modifier = Modifier.semantics {
      // Test tag built from the identifier's full string, so UI tests can find the title node.
      testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_ITEM_TITLE.fullIdentifier
    })
    // Top padding of 5 dp spaces the url from the name, and it carries its own test tag.
    Text(text = item.url, color = AppTheme.colors.primary, style = AppTheme.typography.body, modifier = Modifier.padding(top = 5.dp).semantics {
      testTag = CBAccessibilityIdentifiers.PlatformSelection.MainScreen.SEARCH_ITEM_SUBTITLE.fullIdentifier
    })
  }
}
