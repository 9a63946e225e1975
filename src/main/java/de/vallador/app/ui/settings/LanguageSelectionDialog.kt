package de.vallador.app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.getCurrentLanguageCodeSupportedByApp
import de.vallador.app.utils.Constants
import java.util.Locale

/**
 * Lists the given language codes, each in its own language, with the app's current language
 * preselected when it is offered. Confirming hands the chosen code to [onConfirm]; the caller
 * decides what a choice does.
 */
@Composable
fun LanguageSelectionDialog(
    title: String,
    screenDescription: String?,
    confirmButtonText: String,
    cancelButtonText: String,
    languages: List<String>,
    onConfirm: (String) -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The result is two letters, so entries in languages must be two-letter codes to ever match
    // and be preselected.
    val currentLanguage = LocalContext.current.getCurrentLanguageCodeSupportedByApp()
    // Keyed on languages, so a new list resets the choice; otherwise it survives recreation.
    // Preselects the app language if offered, else the first entry; an empty list leaves it null.
    var selected by rememberSaveable(languages) {
        mutableStateOf(currentLanguage.takeIf { it in languages } ?: languages.firstOrNull())
    }

    // Tapping outside or pressing back calls onDismiss. Only the cancel button calls onCancel, so
    // callers can treat the two differently.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.wrapContentHeight().fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = AppTheme.colors.onPrimary,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppTheme.colors.primary,
                    style = AppTheme.typography.h3,
                    textAlign = TextAlign.Center,
                )
                // A null description drops the text and its 16dp gap entirely.
                screenDescription?.let {
                    Text(
                        text = it,
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        color = AppTheme.colors.primary,
                        style = AppTheme.typography.body,
                        textAlign = TextAlign.Center,
                    )
                }
                // Each name is shown in its own language and capitalised with that locale's rules,
                // e.g. "de" gives "Deutsch" and "fr" gives "Français".
                languages.forEach { language ->
                    val locale = Locale(language)
                    // The whole row selects the language, not just the radio button. clickable
                    // comes before padding, so the top gap is part of the tap area too.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selected = language }
                            .padding(top = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = selected == language,
                            onClick = { selected = language },
                            colors = RadioButtonDefaults.colors(selectedColor = AppTheme.colors.platformPrimary),
                        )
                        Text(
                            text = locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) },
                            style = AppTheme.typography.body,
                        )
                    }
                }
                // Confirm is disabled while nothing is selected, which only happens for an empty
                // languages list.
                Button(
                    onClick = { selected?.let(onConfirm) },
                    enabled = selected != null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp)
                        .height(Constants.BUTTON_HEIGHT),
                    elevation = ButtonDefaults.elevation(0.dp),
                ) {
                    Text(confirmButtonText)
                }
                TextButton(onClick = onCancel, modifier = Modifier.padding(top = 8.dp)) {
                    Text(cancelButtonText, color = AppTheme.colors.primary)
                }
            }
        }
    }
}
