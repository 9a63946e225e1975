package de.vallador.app.ui.login

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import de.vallador.app.R
import de.vallador.app.ui.components.ProgressOverlay
import de.vallador.app.ui.login.platform.BarcodeCaptureActivity
import de.vallador.app.ui.login.platform.PlatformSelection
import de.vallador.app.ui.navigation.LocalNavHostController
import de.vallador.app.ui.home.TabsHolderRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.shared.ui.login.LoginContract
import de.vallador.shared.ui.login.LoginViewModel
import timber.log.Timber

/**
 * Shows one of two screens depending on the view state: platform selection while no platform is
 * chosen, otherwise the login form. Every user action becomes a LoginContract event sent to the
 * view model, and one-off effects from the view model drive navigation and toasts.
 */
@Composable
fun LoginPage(viewModel: LoginViewModel) {
    val navController = LocalNavHostController.current
    val context = LocalContext.current
    // Resolved here during composition because stringResource is composable and cannot be called
    // inside the onScanSelected callback where the prompt is set.
    val scanQrMessage = stringResource(R.string.scanner_hint_text)

    var showSelectEnvironmentDialog by remember { mutableStateOf(false) }
    val handler = LocalUriHandler.current
    // Wraps the URI handler so that a failure to open the link is logged instead of crashing the
    // screen.
    val openUri = { openedUrl: String ->
        try {
            handler.openUri(openedUrl)
        } catch (e: Exception) {
            Timber.e(e, "Error open the url")
        }
    }

    // The Unit key starts this collector once when the page enters composition and keeps it
    // running across recompositions, so each effect is handled a single time.
    LaunchedEffect(Unit) {
        viewModel.effect.collect {
            when (it) {
                is LoginContract.Effect.UserSignedIn -> {
                    // Popping first removes the login page from the back stack, so pressing back
                    // on the tabs screen does not return to login.
                    navController.popBackStack()
                    navController.navigate(TabsHolderRoute.route)
                }

                LoginContract.Effect.ScanError -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.scanner_request_invalid),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // A failed login produces no navigation or toast here.
                LoginContract.Effect.LoginFailed -> {

                }
            }
        }
    }

    // Registered during composition so the scan result can be delivered back to this page. A scan
    // that yields no contents, such as a cancelled one, sends no event.
    val scanQrCodeLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let {
            viewModel.setEvent(LoginContract.Event.ScanResult(it))
        }
    }

    // Each new view state from the view model triggers a recomposition with the updated value.
    val state by viewModel.viewState.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .background(color = AppTheme.colors.background),
        contentAlignment = Alignment.TopStart
    ) {

        // Search mode lives only in this composition, not in the view model. Going back via
        // backToSelectionClicked resets it, while backToSearchClicked keeps it, so the selection
        // screen reopens in search mode.
        var isSearch by remember { mutableStateOf(false) }
        // A null platform means none has been chosen yet, whether by selection, search or QR scan.
        if (state.platform == null) {
            PlatformSelection(
                onItemSelected = {
                    viewModel.setEvent(LoginContract.Event.PlatformSelected(it))
                },
                onQueryChanged = {
                    viewModel.setEvent(LoginContract.Event.SearchPlatform(it))
                },
                onScanSelected = {
                    viewModel.setEvent(LoginContract.Event.ScanSelected)
                    ScanOptions().apply {
                        setPrompt(scanQrMessage)
                        // Uses the app's own capture activity instead of the scanner library's
                        // default one.
                        setCaptureActivity(BarcodeCaptureActivity::class.java)
                    }.let {
                        scanQrCodeLauncher.launch(it)
                    }
                },
                showEnvironment = {},
                onSearchUpdated = { isSearch = it },
                isSearch = isSearch,
                state = state
            )
        } else {
            Login(
                state = state,
                backToSelectionClicked = {
                    isSearch = false
                    viewModel.setEvent(LoginContract.Event.BackToSelection)
                },
                backToSearchClicked = {
                    viewModel.setEvent(LoginContract.Event.BackToSelection)
                },
                loginPressed = { email, password ->
                    viewModel.setEvent(LoginContract.Event.LoginPressed(email, password))
                },
                onCancelClicked = {
                    viewModel.setEvent(LoginContract.Event.Logout)
                },
                onAcceptConsentClicked = {
                    viewModel.setEvent(LoginContract.Event.AcceptConsent)
                },
                onCheckEmailFormat = { email ->
                    viewModel.setEvent(LoginContract.Event.CheckEmail(email))
                },
                onClearErrorState = {
                    viewModel.setEvent(LoginContract.Event.ClearInvalidStates)
                }
            )

            // The SAML dialog appears only when the chosen platform uses SAML and has a short
            // name. Its primary button opens the login URL, with the language code appended,
            // outside the app.
            if (state.isSAML && state.platform?.shortName != null) {
                SamlUsageDialog(
                    platformShortName = state.platform?.shortName ?: "",
                    onPrimaryButtonClicked = {
                        openUri(appendLanguageCode(state.loginUrl, context))
                    },
                    onSecondaryButtonClicked = {
                        viewModel.setEvent(LoginContract.Event.BackToSelection)
                    }
                )
            }
        }


        // Drawn after the content inside the Box, so the overlay covers the whole page while
        // loading.
        if (state.isLoading) {
            ProgressOverlay(alpha = 1f)
        }

        if (showSelectEnvironmentDialog) {
            // The dismiss callback hides the dialog by clearing the local flag.
            BackendEnvironmentDialog {
                showSelectEnvironmentDialog = false
            }
        }
    }
}
