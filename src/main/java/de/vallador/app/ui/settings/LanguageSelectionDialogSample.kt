package de.vallador.app.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.vallador.app.R

/**
 * A sample language dialog; every callback is a no-op, so confirming, cancelling or dismissing it
 * changes nothing.
 */
@Composable
internal fun LanguageSelectionDialogSample() {
        // The description is a fixed English string rather than a resource, and only "en" is
        // offered.
        LanguageSelectionDialog(
            title = stringResource(R.string.settings_select_language_label),
            screenDescription = "Please select one of the following languages to continue",
            confirmButtonText = stringResource(R.string.lbl_confirm),
            cancelButtonText = stringResource(R.string.lbl_cancel),
            languages = listOf("en"),
            onConfirm = {},
            onCancel = {},
            onDismiss = {},
        )
}
