/*
 * Renders the settings list and carries out three actions itself: toggling push notifications,
 * switching the app language and logging out. The navigation rows only forward clicks to the
 * callbacks passed in, and flags on SettingsContract.State decide which optional rows appear.
 * Logout runs through a zero-sized WebView: the button loads the logout URL, the WebView client
 * watches each finished page, and a page whose URL contains /login hides the overlay and calls
 * onLogout. Notification taps go through one handler that checks the runtime permission on Android
 * 13 and later, and it may open one of two dialogs drawn after the main layout.
 */
package de.vallador.app.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import com.appoxee.Appoxee
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import de.vallador.app.R
import de.vallador.app.ui.components.ProgressOverlay
import de.vallador.app.ui.components.rememberSaveableWebViewState
import de.vallador.app.ui.permissions.PermissionDialog
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.getCurrentLanguageCodeSupportedByApp
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import de.vallador.app.utils.Constants
import de.vallador.shared.ui.settings.SettingsContract
import io.github.aakira.napier.Napier
import java.util.Locale

/**
 * Stateless toward its caller: every navigation row and the logout completion are reported through
 * the lambdas. Push, language and WebView state are held locally in remembered values, so the
 * caller does not need to track them.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun SettingsScreen(
    state: SettingsContract.State,
    onMyDataClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    onPrivacyClicked: () -> Unit,
    onLegalNoticeClicked: () -> Unit,
    onWebToNativeClicked: () -> Unit,
    onDeveloperOptionsClicked: () -> Unit,
    onLogout: () -> Unit,
) {
    // The context is used to add the language code to URLs, read the current app language and
    // start the system settings activity.
    val context = LocalContext.current

    // Drives the hidden WebView. It is also the key of the LaunchedEffect below, so that effect
    // runs once for each navigator instance.
    val navigator = rememberWebViewNavigator()

    // Saveable state lets the WebView's page state be restored after recreation. The starting URL
    // is the base URL with the current language code appended.
    val webViewState =
        rememberSaveableWebViewState(state.baseUrl.appendLanguageCode(context))
    // True from the logout click until a /login page finishes loading, and it shows the overlay
    // meanwhile. Plain remember means a recreated screen starts with the overlay hidden.
    val webViewIsLoading = remember { mutableStateOf(false) }

    // Remembered so recompositions reuse one client; the log line shows each time a new instance
    // is made.
    val accompanistWebViewClient = remember {
        Napier.d("create new instance of AccompanistWebViewClient")
        object : AccompanistWebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                Napier.d("Page finished loading: $url")
                // Any finished URL containing the substring matches, including a redirect target
                // such as a path ending in /login?next=x. The check also runs for the initial page
                // load, not only after the logout button.
                if (url != null && url.contains("/login")) {
                    webViewIsLoading.value = false
                    onLogout()
                }
            }
        }
    }
    // rememberSaveable keeps the dialog open across configuration changes. The language dialog
    // flag below uses plain remember and so closes on recreation.
    val showNotificationRationaleDialog = rememberSaveable {
        mutableStateOf(false)
    }
    val showNotificationSettingsDialog = rememberSaveable {
        mutableStateOf(false)
    }

    val showLanguageSelectionDialog = remember { mutableStateOf(false) }

    // Read from the Appoxee SDK only once, on first composition. After that, every change writes
    // this local value and the SDK flag together, so the switch does not need to query the SDK
    // again.
    val pushNotificationState = remember { mutableStateOf(Appoxee.instance().isPushEnabled) }

    // Tells "never asked" apart from "asked and refused". Both of these report Denied with
    // shouldShowRationale false, so the handler cannot tell them apart without this flag.
    val permissionAlreadyRequested = rememberSaveable {
        mutableStateOf(false)
    }

    // Null below API 33, where POST_NOTIFICATIONS is not a runtime permission. Every later null
    // check treats null as "no permission needed".
    val permissionState: PermissionState? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A grant turns push on in the SDK and in local state. A refusal leaves both
            // untouched. Either result marks the permission as requested, which steers the next
            // tap toward the settings dialog.
            val onPermissionResult =
                remember(permissionAlreadyRequested) {
                    { isGranted: Boolean ->
                        if (isGranted) {
                            Appoxee.instance().isPushEnabled = true
                            pushNotificationState.value = true
                        }
                        permissionAlreadyRequested.value = true
                    }
                }

            // Results of launchPermissionRequest, whether from the toggle or the rationale dialog,
            // arrive in onPermissionResult.
            rememberPermissionState(
                android.Manifest.permission.POST_NOTIFICATIONS,
                onPermissionResult,
            )
        } else {
            null
        }

    LaunchedEffect(navigator) {
        // A null viewState means nothing was restored, so the base URL is loaded once. A restored
        // WebView keeps its page and is not reloaded.
        if (webViewState.viewState == null) {
            navigator.loadUrl(state.baseUrl.appendLanguageCode(context))
        }
    }

    // Keyed on the permission state and dialog flags so the lambda picks up a new PermissionState
    // instead of calling a stale one.
    val onNotificationStateChanged =
        remember(
            permissionState,
            permissionAlreadyRequested,
            showNotificationRationaleDialog,
            showNotificationSettingsDialog,
        ) {
            {
                if (permissionState != null) {
                    val status = permissionState.status
                    when (status) {
                        is PermissionStatus.Denied -> {
                            // Example: a first tap with permissionAlreadyRequested false and no
                            // rationale launches the system prompt. After one refusal,
                            // shouldShowRationale usually turns true and the rationale dialog
                            // opens instead. When the permission was requested and rationale is
                            // false, the settings dialog is shown.
                            if (!permissionAlreadyRequested.value && !status.shouldShowRationale) {
                                permissionState.launchPermissionRequest()
                            } else if (status.shouldShowRationale) {
                                showNotificationRationaleDialog.value = true
                            } else {
                                // Don't ask for permission again if requested and user declined
                                showNotificationSettingsDialog.value = true
                            }
                        }
                        // With permission granted, the tap simply flips the stored value and
                        // pushes it to the SDK.
                        PermissionStatus.Granted -> {
                            pushNotificationState.value = !pushNotificationState.value
                            Appoxee.instance().isPushEnabled = pushNotificationState.value
                        }
                    }
                } else {
                    // Toggle manually if no permission handling is needed
                    pushNotificationState.value = !pushNotificationState.value
                    Appoxee.instance().isPushEnabled = pushNotificationState.value
                }
            }
        }

    // The Box lets the progress overlay draw on top of the scrolling column instead of below it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // At 0dp the WebView takes no space but still loads pages, so it serves only for the
            // logout round trip. JavaScript is enabled in onCreated, when the view is built.
            WebView(
                state = webViewState,
                modifier = Modifier.size(0.dp),
                navigator = navigator,
                onCreated = { it.settings.javaScriptEnabled = true },
                client = accompanistWebViewClient,
            )

            Text(
                stringResource(id = R.string.navigation_item_settings),
                modifier =
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 10.dp)
                        .height(24.dp),
                color = AppTheme.colors.primary_3,
                style = AppTheme.typography.h3,
            )

            Text(
                text = stringResource(R.string.settings_account_section_label),
                modifier = Modifier.padding(start = 30.dp, top = 16.dp, bottom = 8.dp),
                color = AppTheme.colors.primary_3,
                style = AppTheme.typography.sublineBold,
            )

            SettingsItem(
                title = stringResource(R.string.settings_personal_info_label),
                tag = CBAccessibilityIdentifiers.Settings.MainScreen.MY_DATA_ITEM.fullIdentifier,
                onMyDataClicked,
            )

            Divider()

            Text(
                text = stringResource(R.string.settings_section_useful_links_label),
                modifier = Modifier.padding(start = 30.dp, top = 16.dp, bottom = 8.dp),
                color = AppTheme.colors.primary_3,
                style = AppTheme.typography.sublineBold,
            )

            SettingsItem(
                title = stringResource(R.string.settings_terms_text),
                tag = CBAccessibilityIdentifiers.Settings.MainScreen.TERMS_OF_USE_ITEM.fullIdentifier,
                onTermsOfUseClicked,
            )

            SettingsItem(
                title = stringResource(R.string.lbl_legal_notice),
                tag = CBAccessibilityIdentifiers.Settings.MainScreen.LEGAL_NOTICE_ITEM.fullIdentifier,
                onLegalNoticeClicked,
            )

            SettingsItem(
                title = stringResource(R.string.settings_privacy_text),
                tag = CBAccessibilityIdentifiers.Settings.MainScreen.PRIVACY_ITEM.fullIdentifier,
                onPrivacyClicked,
            )

            Divider()

            Text(
                text = stringResource(R.string.settings_section_languages_label),
                modifier = Modifier.padding(start = 30.dp, top = 16.dp, bottom = 8.dp),
                color = AppTheme.colors.primary_3,
                style = AppTheme.typography.sublineBold,
            )

            // Tapping anywhere in the row opens the language dialog. The padding comes after
            // clickable, so the touch area includes it.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable { showLanguageSelectionDialog.value = true }
                        .padding(vertical = 8.dp)
                        .padding(start = 30.dp, end = 27.dp)
                        .semantics(mergeDescendants = false, properties = SettingsScreenLanguageTag),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(id = R.string.settings_current_language_label),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                        style = AppTheme.typography.body,
                    )

                    // The shown language is read from the context each time the row recomposes,
                    // not from state.languages.
                    val currentLanguageCode = context.getCurrentLanguageCodeSupportedByApp()
                    val locale = Locale(currentLanguageCode)

                    // displayLanguage names the language in the device's default locale. Example:
                    // for code "de" with a French default, it returns "allemand", and the lambda
                    // turns it into "Allemand". Names that already start uppercase are kept as
                    // they are.
                    Text(
                        text = locale.displayLanguage.replaceFirstChar { firstChar ->
                            if (firstChar.isLowerCase()) {
                                firstChar.titlecase(locale)
                            } else {
                                firstChar.toString()
                            }
                        },
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(bottom = 8.dp),
                        style = AppTheme.typography.subline,
                    )
                }

                // The arrow drawable is rotated 180 degrees so it points the other way, matching
                // the arrow in SettingsItem.
                Icon(
                    painter = painterResource(id = R.drawable.baseline_keyboard_backspace_24),
                    contentDescription = null, // Decorative element
                    modifier =
                        Modifier
                            .rotate(180f)
                            .align(Alignment.CenterVertically),
                    tint = AppTheme.colors.surface_3,
                )
            }

            // Both the row click and the switch's onCheckedChange call the same handler, so the
            // requested value from the switch is ignored. The handler decides the outcome.
            if (state.showNotificationOption) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable { onNotificationStateChanged() }
                            .padding(horizontal = 30.dp, vertical = 8.dp)
                            .semantics(mergeDescendants = false, properties = SettingsScreenPushNotificationsTag),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(id = R.string.settings_push_notifications_label),
                        modifier = Modifier.weight(1f),
                        style = AppTheme.typography.body,
                    )

                    // A missing permission forces the switch off whatever the stored flag is.
                    // Example: on API 33 with permission Denied and pushNotificationState true,
                    // the result is false && true = false. Below API 33 permissionState is null,
                    // so the result follows pushNotificationState alone.
                    Switch(
                        checked =
                            (permissionState?.status?.isGranted ?: true) && pushNotificationState.value,
                        onCheckedChange = { onNotificationStateChanged() },
                        colors =
                            SwitchDefaults.colors(
                                checkedThumbColor = AppTheme.colors.platformPrimary,
                                checkedTrackColor = AppTheme.colors.background_7,
                                uncheckedThumbColor = AppTheme.colors.background_7,
                                uncheckedTrackColor = AppTheme.colors.background_7,
                            ),
                    )
                }
            }

            // The divider is drawn only when at least one of the two optional rows below follows
            // it.
            if (state.showExperimentalFeatures || state.showDeveloperOptions) {
                Divider()
            }

            if (state.showExperimentalFeatures) {
                SettingsItem(
                    title = stringResource(id = R.string.android_settings_web_to_native),
                    tag = "showWebToNative",
                    onWebToNativeClicked,
                )
            }

            if (state.showDeveloperOptions) {
                SettingsItem(
                    title = stringResource(id = R.string.android_settings_developer_options),
                    tag = "showDeveloperOptions",
                    onDeveloperOptionsClicked,
                )
            }

            // Takes the remaining height so the logout button and version text sit at the bottom
            // when the content is short.
            Spacer(modifier = Modifier.weight(1f))

            // The URL is the base URL with /logout and no language code. The overlay stays up
            // until the client sees a finished /login page.
            Button(
                onClick = {
                    webViewIsLoading.value = true
                    navigator.loadUrl("${state.baseUrl}/logout")
                },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(30.dp)
                        .height(Constants.BUTTON_HEIGHT)
                        .semantics(mergeDescendants = false, properties = SettingsScreenLogoutTag),
                elevation = ButtonDefaults.elevation(defaultElevation = 0.dp),
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.baseline_logout_20),
                    contentDescription = null, // Decorative element
                    modifier =
                        Modifier
                            .size(20.dp),
                )

                Spacer(modifier = Modifier.size(10.dp))

                Text(
                    stringResource(id = R.string.settings_logout_label),
                )
            }

            // The label is formatted from a fixed build string, a build number and the shared
            // module's version from state.
            Text(
                text =
                    stringResource(
                        R.string.settings_app_version_label,
                        "3.0.4 (1655) IT",
                        1655,
                        state.coreModuleVersion,
                    ),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 30.dp, end = 30.dp, bottom = 30.dp)
                        .semantics(mergeDescendants = false, properties = SettingsScreenVersionTag),
                style = AppTheme.typography.subline,
                textAlign = TextAlign.Center,
            )
        }

        // Drawn after the column inside the Box, so the overlay covers the whole screen.
        if (webViewIsLoading.value) {
            ProgressOverlay(alpha = 1f)
        }
    }

    // The dialogs sit outside the Box, so they are composed whenever their flags are set, whatever
    // the list's scroll position. "Allow" closes the dialog and asks again. The answer arrives
    // through onPermissionResult, not here.
    if (showNotificationRationaleDialog.value) {
        PermissionDialog(
            title = stringResource(R.string.onboarding_page_permission_notification_title),
            text = stringResource(R.string.onboarding_page_permission_notification_text),
            positiveButtonTitle = stringResource(R.string.onboarding_page_permission_notification_allow_text),
            onPositiveButtonClickListener = {
                showNotificationRationaleDialog.value = false
                permissionState?.launchPermissionRequest()
            },
            negativeButtonTitle = stringResource(R.string.onboarding_page_permission_notification_deny_text),
            onNegativeButtonClickListener = {
                showNotificationRationaleDialog.value = false
            },
            onDismissRequest = {
                showNotificationRationaleDialog.value = false
            },
        )
    }

    // Shown when asking again would bring no prompt. The positive button opens this app's system
    // details page through a package URI, where the user can enable notifications by hand.
    if (showNotificationSettingsDialog.value) {
        PermissionDialog(
            title = stringResource(R.string.onboarding_page_permission_notification_title),
            text = stringResource(R.string.onboarding_page_permission_notification_text),
            positiveButtonTitle = stringResource(id = R.string.lbl_settings),
            onPositiveButtonClickListener = {
                showNotificationSettingsDialog.value = false
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null),
                    ),
                )
            },
            negativeButtonTitle = stringResource(R.string.onboarding_page_permission_notification_deny_text),
            onNegativeButtonClickListener = {
                showNotificationSettingsDialog.value = false
            },
            onDismissRequest = {
                showNotificationSettingsDialog.value = false
            },
        )
    }

    // Confirming applies the chosen tag app-wide through AppCompatDelegate. Cancel and dismiss
    // only close the dialog.
    if (showLanguageSelectionDialog.value) {
        LanguageSelectionDialog(
            title = stringResource(R.string.settings_select_language_label),
            screenDescription = null,
            confirmButtonText = stringResource(id = R.string.lbl_confirm),
            cancelButtonText = stringResource(id = R.string.lbl_cancel),
            languages = state.languages,
            onConfirm = { language ->
                showLanguageSelectionDialog.value = false
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
            },
            onCancel = {
                showLanguageSelectionDialog.value = false
            },
            onDismiss = {
                showLanguageSelectionDialog.value = false
            },
        )
    }
}

/**
 * Row used for each navigation entry in the settings list; the tag becomes the testTag for UI
 * tests.
 */
@Composable
private fun SettingsItem(
    title: String,
    tag: String,
    onItemClicked: () -> Unit,
) {
    // Padding is applied after clickable, so the ripple and touch target cover the full padded
    // row.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable { onItemClicked() }
                .padding(start = 30.dp, end = 27.dp)
                .padding(vertical = 16.dp)
                .semantics { testTag = tag },
    ) {
        // weight(1f) lets the title take the free width and pushes the arrow to the end.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.body,
        )

        // Same rotated arrow as the language row, with no content description because the title
        // already describes the row.
        Icon(
            painter = painterResource(id = R.drawable.baseline_keyboard_backspace_24),
            contentDescription = null, // Decorative element
            modifier = Modifier.rotate(180f),
            tint = AppTheme.colors.surface_3,
        )
    }
}
