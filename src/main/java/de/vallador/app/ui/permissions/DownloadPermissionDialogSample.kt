/*
 * Renders the download permission dialog with its real string resources and empty actions, so it
 * can be shown without side effects.
 */
package de.vallador.app.ui.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.vallador.app.R

/**
 * The download permission dialog with no-op callbacks.
 */
@Composable
internal fun DownloadPermissionDialogSample() {
        // Arguments are positional, so their order must match PermissionDialog's parameters;
        // swapping two strings would still compile.
        PermissionDialog(
            stringResource(R.string.android_website_download_started_headline),
            stringResource(R.string.android_website_download_permission_necessary),
            stringResource(R.string.onboarding_page_permission_notification_allow_text),
            {},
            stringResource(R.string.android_website_download_permission_deny),
            {},
            {},
        )
}
