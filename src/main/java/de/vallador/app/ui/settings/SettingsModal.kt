package de.vallador.app.ui.settings

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.layout.fillMaxSize
import androidx.navigation.NavHostController
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.settings.developer.DeveloperOptionsRoute
import de.vallador.app.ui.settings.featurestoggles.FeatureTogglesRoute
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.ui.home.HomeViewModel
import de.vallador.shared.ui.settings.SettingsContract
import de.vallador.shared.ui.settings.SettingsViewModel

/**
 * Full-screen settings opened from the toolbar's profile icon. The links open in [WebViewModal]
 * on top of the settings; developer options and feature toggles are routes of [navController].
 */
@Composable
fun SettingsModal(navController: NavHostController?, onDismiss: () -> Unit) {
    val viewModel = rememberViewModel { getKoinInstance<SettingsViewModel>() }
    val homeViewModel = rememberViewModel { getKoinInstance<HomeViewModel>() }
    val state by viewModel.viewState.collectAsState()
    val context = LocalContext.current
    // The page shown in the web view modal, as url and title; null shows the settings list.
    var webPage by remember { mutableStateOf<Pair<String, String>?>(null) }
    // The list order fixes the indices used as links[0] to links[3] below, so reorder both
    // together. A null URL makes its click set webPage to null, so the settings list stays.
    val links = listOf(
        state.myDataUrl to stringResource(R.string.settings_personal_info_label),
        state.termsOfUseUrl to stringResource(R.string.settings_terms_text),
        state.privacyUrl to stringResource(R.string.settings_privacy_text),
        state.legalNoticeUrl to stringResource(R.string.lbl_legal_notice),
    ).map { (url, title) -> { webPage = url?.let { it.appendLanguageCode(context) to title } } }

    // usePlatformDefaultWidth = false lets the Surface fill the whole screen instead of the
    // narrower dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize(), color = AppTheme.colors.background) {
            // While a page is set, the web view replaces the list. Its dismiss clears the page and
            // returns to the list; it does not close the settings.
            webPage?.let { (url, title) ->
                WebViewModal(navController, url, title, onDismiss = { webPage = null }, homeViewModel)
            } ?: ToolbarComponent(title = "", showSettingsIcon = false, onBackPressed = onDismiss) {
                // The navigation callbacks close this dialog before navigating, so the new route
                // is not shown underneath it. Logout sends its event first and then closes.
                SettingsScreen(
                    state = state,
                    onMyDataClicked = links[0],
                    onTermsOfUseClicked = links[1],
                    onPrivacyClicked = links[2],
                    onLegalNoticeClicked = links[3],
                    onWebToNativeClicked = {
                        onDismiss()
                        navController?.navigate(FeatureTogglesRoute.route)
                    },
                    onDeveloperOptionsClicked = {
                        onDismiss()
                        navController?.navigate(DeveloperOptionsRoute.route)
                    },
                    onLogout = {
                        viewModel.setEvent(SettingsContract.Event.Logout)
                        onDismiss()
                    },
                )
            }
        }
    }
}
