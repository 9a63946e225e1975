/*
 * Shows a dialog for choosing the backend API URL and platform domain, saves the choice in the
 * dev-mode shared preferences and restarts the process so the new values take effect. The fields
 * start from a stored custom config if one exists. Otherwise they start from the default config
 * for the stored environment key. Two buttons fill both fields with the staging or production
 * defaults. Applying compares the entered pair with those defaults to decide what gets written,
 * while dismissing writes nothing.
 */
package de.vallador.app.ui.login

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import com.google.gson.Gson
import com.jakewharton.processphoenix.ProcessPhoenix
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.utils.Constants
import de.vallador.shared.config.ApiConfigUtils
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.filterUnsupportedCharsInDomain

@Composable
fun BackendEnvironmentDialog(
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val sharedPreferencesDevMode = context.getSharedPreferences(Constants.SP_DEV_MODE, Context.MODE_PRIVATE)

    // When no environment key is stored, an empty string is passed on to
    // BackendEnvironment.getByKey.
    val currentEnvironmentKey = sharedPreferencesDevMode.getString(Constants.KEY_ENVIRONMENT, "")
    val currentCustomApiConfig = sharedPreferencesDevMode.getString(Constants.KEY_CUSTOM_API_CONFIG, null)

    // A stored custom config takes priority over the environment key. This value is recomputed on
    // every recomposition, but only the first result seeds the remembered state below.
    val currentApiConfig: UrlsConfig? =
        currentCustomApiConfig  ?.let { Gson().fromJson(it, UrlsConfig::class.java) }

    // Because this is remembered, later recompositions keep the same object. Only the two preset
    // buttons replace it afterwards.
    var selectedItem: UrlsConfig by remember {
        mutableStateOf(
            value = currentApiConfig
                ?: ApiConfigUtils.getDefaultConfig(Constants.configCountry, BackendEnvironment.getByKey(currentEnvironmentKey))
        )
    }

    // Both text states are seeded once from the initial config, and a null part becomes an empty
    // field.
    var apiUrlValue by remember { mutableStateOf(selectedItem.apiUrl ?: "") }
    var platformDomainValue by remember { mutableStateOf(selectedItem.platformDomain ?: "") }

    fun onApply() {
        val productionConfig = ApiConfigUtils.getDefaultConfig(Constants.configCountry, BackendEnvironment.PRODUCTION)
        val stagingConfig = ApiConfigUtils.getDefaultConfig(Constants.configCountry, BackendEnvironment.STAGING)

        // Whitespace is trimmed from both values, and the domain is also passed through
        // filterUnsupportedCharsInDomain before the comparison.
        val currentEnteredConfig = UrlsConfig(
                apiUrlValue.trim(),
                platformDomainValue.trim().filterUnsupportedCharsInDomain()
            )

        // The match uses UrlsConfig's equals. For example, pressing the production button and
        // applying without edits matches productionConfig, so only the environment key is kept.
        // Changing even one character of the URL falls through to the custom branch.
        when (currentEnteredConfig) {
                productionConfig -> {
                    // With commit = true the write finishes synchronously, so it is on disk before
                    // triggerRebirth restarts the process.
                    sharedPreferencesDevMode.edit(commit = true) {
                        putString(Constants.KEY_ENVIRONMENT, BackendEnvironment.PRODUCTION.key)
                        // Removing any earlier custom config matters because a stored custom
                        // config would override this environment on the next start.
                        remove(Constants.KEY_CUSTOM_API_CONFIG)
                    }
                }

                stagingConfig -> {
                    sharedPreferencesDevMode.edit(commit = true) {
                        putString(Constants.KEY_ENVIRONMENT, BackendEnvironment.STAGING.key)
                        remove(Constants.KEY_CUSTOM_API_CONFIG)
                    }
                }

                else -> {
                    // Any other URLs are stored as a custom config on top of staging
                    sharedPreferencesDevMode.edit(commit = true) {
                        // On the next start this dialog reads the custom config first, so the
                        // staging key only matters where it is read on its own.
                        putString(Constants.KEY_ENVIRONMENT, BackendEnvironment.STAGING.key)
                        putString(Constants.KEY_CUSTOM_API_CONFIG, Gson().toJson(currentEnteredConfig))
                    }
                }
            }

            // Restart the app so the new backend configuration takes effect
            ProcessPhoenix.triggerRebirth(context)
    }

    AlertDialog(
        backgroundColor = AppTheme.colors.background,
        title = { },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each keystroke replaces the state, and nothing is persisted until the confirm
                // button runs onApply.
                TextField(
                    value = apiUrlValue,
                    onValueChange = {
                        apiUrlValue = it
                    },
                    label = { })
                TextField(
                    value = platformDomainValue,
                    onValueChange = {
                        platformDomainValue = it
                    },
                    modifier = Modifier.padding(top = 16.dp),
                    label = { }
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Loads the staging defaults and overwrites both fields, discarding any manual
                    // edits. Nothing is saved until the user confirms.
                    Button(
                        onClick = {
                            selectedItem = ApiConfigUtils.getDefaultConfig(
                                Constants.configCountry,
                                BackendEnvironment.STAGING
                            )

                            apiUrlValue = selectedItem.apiUrl ?: ""
                            platformDomainValue = selectedItem.platformDomain ?: ""
                        },
                        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp)
                    ) { }
                    // Works like the staging button but with the production defaults, so
                    // confirming right away takes the production branch of onApply.
                    Button(
                        onClick = {
                            selectedItem = ApiConfigUtils.getDefaultConfig(
                                Constants.configCountry,
                                BackendEnvironment.PRODUCTION
                            )

                            apiUrlValue = selectedItem.apiUrl ?: ""
                            platformDomainValue = selectedItem.platformDomain ?: ""
                        },
                        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp)
                    ) { }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onApply() }) { } },
        dismissButton = { TextButton(onClick = onDismiss) { } },
        onDismissRequest = { onDismiss() }
    )

}
