package de.vallador.app.ui.permissions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import de.vallador.app.R

/**
 * Holds one composable instance so recomposition reuses the same lambda; the integer key
 * identifies it to the runtime and must stay unique.
 */
object ComposableSingletonsPermissionsDialogs {
    // Shared composable instance of the download permission dialog with no-op callbacks
    internal val lambda_1 = composableLambdaInstance(-1911223413, false) @Composable {
        // Arguments are positional, so reordering PermissionDialog's parameters would silently
        // swap texts or callbacks here.
        PermissionDialog(
            stringResource(R.string.android_website_download_started_headline),
            stringResource(R.string.android_website_download_permission_necessary),
            stringResource(R.string.onboarding_page_permission_notification_allow_text),
            {},
            stringResource(R.string.android_website_download_permission_deny),
            {},
            {},
        )
    } as @Composable () -> Unit
}
