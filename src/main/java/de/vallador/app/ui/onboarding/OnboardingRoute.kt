/*
 * Walks the user through onboarding by asking for notification and location permissions. Content
 * reads the view model state and keeps dialog flags in saveable state. It passes two callbacks to
 * OnboardingPage, which route through handleNotificationPermission and handleLocationPermission.
 * Each of these either launches the system request, shows a rationale dialog, or shows a settings
 * dialog. Permission results, dialog buttons and an ON_RESUME re-check then move the page forward
 * or end onboarding through finishOnboarding. The Appoxee push flag is switched on wherever
 * notification permission is found to be granted.
 */
package de.vallador.app.ui.onboarding

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.appoxee.Appoxee
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import de.vallador.app.R
import de.vallador.app.ui.navigation.BaseRoute
import de.vallador.app.ui.permissions.PermissionDialog
import de.vallador.shared.ui.main.MainContract
import de.vallador.shared.ui.main.MainViewModel

/**
 * Requires the experimental Accompanist permissions API for the permission state holders used
 * throughout.
 */
@OptIn(ExperimentalPermissionsApi::class)
object OnboardingRoute : BaseRoute() {

    @Composable
    override fun Content(
        backStackEntry: NavBackStackEntry,
        navController: NavHostController,
        model: MainViewModel?
    ) {
        // Without a view model there is no state to read and no events to send, so nothing is
        // drawn.
        if (model == null) return

        val viewState by model.viewState.collectAsState()
        val context = LocalContext.current
        // Flipped whenever the page should move on to the next item.
        val scrollToNextItem = remember { mutableStateOf<Boolean?>(null) }
        // Dialog flags and "already requested" flags use rememberSaveable, so they survive
        // recreation. scrollToNextItem and pushNotificationState use plain remember and start
        // over.
        val showNotificationRationaleDialog = rememberSaveable { mutableStateOf(false) }
        val showNotificationSettingsDialog = rememberSaveable { mutableStateOf(false) }
        val showNotificationInfoDialog = rememberSaveable { mutableStateOf(false) }
        // Seeded once from the Appoxee push flag at first composition; afterwards only the code
        // here changes it.
        val pushNotificationState = remember { mutableStateOf(Appoxee.instance().isPushEnabled) }
        // Separates "never asked" from "denied for good", since shouldShowRationale is false in
        // both cases.
        val notificationPermissionAlreadyRequested = rememberSaveable { mutableStateOf(false) }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions this
        // is null and the notification step just advances.
        val notificationPermissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The result callback runs after the system dialog closes. Either way it marks the
            // permission as requested and sends NotificationItemSelected.
            rememberPermissionState(Manifest.permission.POST_NOTIFICATIONS) { isGranted ->
                if (isGranted) {
                    Appoxee.instance().isPushEnabled = true
                    pushNotificationState.value = true
                    // Toggling gives null -> true, true -> false, false -> true. Each request
                    // yields a value different from the last one, and the boolean itself carries
                    // no meaning.
                    scrollToNextItem.value = scrollToNextItem.value?.not() ?: true
                } else {
                    // On denial the page does not advance here; the info dialog's button does
                    // that.
                    showNotificationInfoDialog.value = true
                }
                notificationPermissionAlreadyRequested.value = true
                model.setEvent(MainContract.Event.NotificationItemSelected)
            }
        } else {
            null
        }

        val locationPermissionAlreadyRequested = rememberSaveable { mutableStateOf(false) }
        val showLocationRationaleDialog = rememberSaveable { mutableStateOf(false) }
        val showLocationInfoDialog = rememberSaveable { mutableStateOf(false) }
        val showLocationSettingsDialog = rememberSaveable { mutableStateOf(false) }

        // Fine and coarse location are requested together in one system dialog. The order matters:
        // handleLocationPermission reads only the first entry.
        val locationPermissionsState =
            rememberMultiplePermissionsState(
                listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) { permissions ->
                if (permissions.values.all { it }) {
                    // Reached only when every entry came back true. Granting only approximate
                    // location leaves fine false, so the info dialog is shown instead.
                    finishOnboarding(model, navController)
                } else {
                    showLocationInfoDialog.value = true
                }
                locationPermissionAlreadyRequested.value = true
                // Sent after every location result, whatever the outcome.
                model.setEvent(MainContract.Event.OnboardingSeen)
            }
        // Runs each time the screen resumes, including on return from the app settings screen
        // opened by the settings dialogs, and re-checks what the user may have changed there.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            // Skipped below API 33, where the permission state is null.
            notificationPermissionState?.status?.let { status ->
                if (status.isGranted && viewState.notificationPermissionIsSelected) {
                    scrollToNextItem.value = scrollToNextItem.value?.not() ?: true
                    showNotificationInfoDialog.value = false
                }
            }

            // Unlike finishOnboarding, this path sends EndWizard without popping the back stack.
            if (locationPermissionsState.allPermissionsGranted && viewState.notificationPermissionIsSelected) {
                showLocationInfoDialog.value = false
                model.setEvent(MainContract.Event.EndWizard)
            }
        }

        // scrollToLastItem follows the view state flag that the notification result sets through
        // NotificationItemSelected.
        OnboardingPage(
            onHandleNotificationPermission = {
                handleNotificationPermission(
                    permissionState = notificationPermissionState,
                    pushNotificationState = pushNotificationState,
                    permissionAlreadyRequested = notificationPermissionAlreadyRequested.value,
                    showNotificationRationaleDialog = showNotificationRationaleDialog,
                    showNotificationSettingsDialog = showNotificationSettingsDialog
                ) {
                    scrollToNextItem.value = scrollToNextItem.value?.not() ?: true
                }
            },
            onHandleLocationPermission = {
                handleLocationPermission(
                    state = locationPermissionsState,
                    permissionAlreadyRequested = locationPermissionAlreadyRequested.value,
                    showLocationRationaleDialog = showLocationRationaleDialog,
                    showLocationSettingsDialog = showLocationSettingsDialog,
                    viewModel = model,
                    navController = navController
                )
            },
            scrollToNextItem = scrollToNextItem.value,
            scrollToLastItem = viewState.notificationPermissionIsSelected
        )

        // Allow launches the system request again. Deny and dismiss only close the dialog, leaving
        // the user on the notification item.
        if (showNotificationRationaleDialog.value) {
            PermissionDialog(
                title = stringResource(R.string.onboarding_page_permission_notification_title),
                text = stringResource(R.string.onboarding_page_permission_notification_text),
                positiveButtonTitle = stringResource(R.string.onboarding_page_permission_notification_allow_text),
                onPositiveButtonClickListener = {
                    showNotificationRationaleDialog.value = false
                    notificationPermissionState?.launchPermissionRequest()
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

        // Used once the system no longer shows its own dialog. Settings opens this app's details
        // screen, and the ON_RESUME check handles the result on return.
        if (showNotificationSettingsDialog.value) {
            PermissionDialog(
                title = stringResource(R.string.onboarding_page_permission_notification_title),
                text = stringResource(R.string.onboarding_page_permission_notification_text),
                positiveButtonTitle = stringResource(R.string.lbl_settings),
                onPositiveButtonClickListener = {
                    showNotificationSettingsDialog.value = false
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                        )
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

        // The empty dismiss handler keeps the dialog open until its button is pressed. That button
        // advances the page even though permission was denied.
        if (showNotificationInfoDialog.value) {
            PermissionDialog(
                title = stringResource(R.string.permission_dialog_notification_title),
                text = stringResource(R.string.permission_dialog_notification_text),
                positiveButtonTitle = stringResource(R.string.onboarding_page_permission_notification_info_button),
                onPositiveButtonClickListener = {
                    scrollToNextItem.value = scrollToNextItem.value?.not() ?: true
                    showNotificationInfoDialog.value = false
                },
                onDismissRequest = {
                },
            )
        }

        // Pressing the button ends onboarding even though location was denied.
        if (showLocationInfoDialog.value) {
            PermissionDialog(
                title = stringResource(R.string.permission_dialog_location_title),
                text = stringResource(R.string.permission_dialog_location_text),
                positiveButtonTitle = stringResource(R.string.onboarding_page_permission_location_info_button),
                onPositiveButtonClickListener = {
                    showLocationInfoDialog.value = false
                    finishOnboarding(model, navController)
                },
                onDismissRequest = {
                },
            )
        }

        // Here Deny ends onboarding, while dismissing only hides the dialog and leaves the
        // location step open.
        if (showLocationRationaleDialog.value) {
            // The title string takes the app name as a format argument.
            PermissionDialog(
                title = stringResource(
                    R.string.android_onboarding_page_permission_location_title,
                    stringResource(R.string.app_name)
                ),
                text = stringResource(R.string.android_onboarding_page_permission_location_text),
                positiveButtonTitle = stringResource(R.string.onboarding_page_permission_notification_allow_text),
                onPositiveButtonClickListener = {
                    showLocationRationaleDialog.value = false
                    locationPermissionsState.launchMultiplePermissionRequest()
                },
                negativeButtonTitle = stringResource(R.string.onboarding_page_permission_notification_deny_text),
                onNegativeButtonClickListener = {
                    showLocationRationaleDialog.value = false
                    finishOnboarding(model, navController)
                },
                onDismissRequest = {
                    showLocationRationaleDialog.value = false
                },
            )
        }

        // Same choices as the rationale dialog, but the positive button sends the user to app
        // settings instead of asking again.
        if (showLocationSettingsDialog.value) {
            PermissionDialog(
                title = stringResource(
                    R.string.android_onboarding_page_permission_location_title,
                    stringResource(R.string.app_name)
                ),
                text = stringResource(R.string.android_onboarding_page_permission_location_text),
                positiveButtonTitle = stringResource(R.string.lbl_settings),
                onPositiveButtonClickListener = {
                    showLocationSettingsDialog.value = false
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                        )
                    )
                },
                negativeButtonTitle = stringResource(R.string.onboarding_page_permission_notification_deny_text),
                onNegativeButtonClickListener = {
                    showLocationSettingsDialog.value = false
                    finishOnboarding(model, navController)
                },
                onDismissRequest = {
                    showLocationSettingsDialog.value = false
                },
            )
        }
    }

    /**
     * Decision order on API 33+: granted with push enabled advances at once. Never requested and
     * no rationale launches the request. A rationale shows the rationale dialog. Requested before
     * with no rationale shows the settings dialog. Example: first tap gives
     * Denied(rationale=false) and a request; after one refusal, rationale=true gives the dialog;
     * after a second refusal, rationale=false gives the settings dialog.
     */
    @OptIn(ExperimentalPermissionsApi::class)
    private fun handleNotificationPermission(
        permissionState: PermissionState?,
        pushNotificationState: MutableState<Boolean>,
        permissionAlreadyRequested: Boolean,
        showNotificationRationaleDialog: MutableState<Boolean>,
        showNotificationSettingsDialog: MutableState<Boolean>,
        onPermissionGranted: () -> Unit
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissionState != null) {
            // Granted but with the Appoxee push flag off falls through to the when block, whose
            // Granted branch turns push on before advancing.
            if (permissionState.status.isGranted && pushNotificationState.value) {
                onPermissionGranted()
            } else {
                when (val status = permissionState.status) {
                    is PermissionStatus.Denied -> {
                        // The requested flag is needed because a never-asked permission also
                        // reports shouldShowRationale false.
                        if (!permissionAlreadyRequested && !status.shouldShowRationale) {
                            permissionState.launchPermissionRequest()
                        } else {
                            if (status.shouldShowRationale) {
                                showNotificationRationaleDialog.value = true
                            } else {
                                showNotificationSettingsDialog.value = true
                            }
                        }
                    }

                    // Reached only when permission is granted but push was off.
                    PermissionStatus.Granted -> {
                        Appoxee.instance().isPushEnabled = true
                        pushNotificationState.value = true
                        onPermissionGranted()
                    }
                }
            }
        } else {
            // Covers older Android versions and a missing state. The page advances without
            // touching the push flag.
            onPermissionGranted()
        }
    }

    /**
     * Same decision table as the notification handler, but the status comes from the first
     * permission only, while the granted check covers both.
     */
    @OptIn(ExperimentalPermissionsApi::class)
    private fun handleLocationPermission(
        state: MultiplePermissionsState,
        permissionAlreadyRequested: Boolean,
        showLocationRationaleDialog: MutableState<Boolean>,
        showLocationSettingsDialog: MutableState<Boolean>,
        viewModel: MainViewModel,
        navController: NavHostController
    ) {
        if (!state.allPermissionsGranted) {
            // first() is ACCESS_FINE_LOCATION, given the list order. If fine reads Granted while
            // another entry is not, the Granted branch still finishes onboarding.
            when (val status = state.permissions.first().status) {
                is PermissionStatus.Denied -> {
                    if (!permissionAlreadyRequested && !status.shouldShowRationale) {
                        state.launchMultiplePermissionRequest()
                    } else {
                        if (status.shouldShowRationale) {
                            showLocationRationaleDialog.value = true
                        } else {
                            showLocationSettingsDialog.value = true
                        }
                    }
                }

                PermissionStatus.Granted -> {
                    finishOnboarding(viewModel, navController)
                }
            }
        } else {
            // All location permissions are already held, so onboarding ends without a request.
            finishOnboarding(viewModel, navController)
        }
    }

    /**
     * Shared exit for location results, dialog buttons and the handler. It marks the wizard as
     * ended and then leaves this route.
     */
    private fun finishOnboarding(viewModel: MainViewModel, navController: NavHostController) {
        viewModel.setEvent(MainContract.Event.EndWizard)
        // Pops this destination so navigation returns to whatever was below it on the back stack.
        navController.popBackStack()
    }
}
