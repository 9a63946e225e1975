/*
 * Builds the platform selection screen as a bottom sheet scaffold: the main area shows
 * PlatformSelectionContent, and the sheet shows FAQ content backed by a FaqViewModel from Koin.
 * The main area's scan action does not call onScanSelected directly. It marks the SECTION_5 FAQ
 * item and expands the sheet, and only the sheet's FaqContent receives onScanSelected. Collapsing
 * the sheet resets the FAQ state. The caller owns the search flag: it is changed only through
 * onSearchUpdated, and while it is true SearchPlatformModal is composed after the scaffold.
 */
package de.vallador.app.ui.login.platform

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.vallador.app.ui.login.FaqContent
import de.vallador.app.ui.login.faq.FaqViewModel
import de.vallador.app.ui.login.faq.model.SectionKey
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.ui.login.LoginContract

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PlatformSelection(
    onItemSelected: (PlatformData) -> Unit,
    onQueryChanged: (String) -> Unit,
    onScanSelected: () -> Unit,
    showEnvironment: () -> Unit,
    onSearchUpdated: (isSearch: Boolean) -> Unit,
    isSearch: Boolean,
    state: LoginContract.State
) {
    val coroutineScope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // Resolves the FAQ view model through Koin
    val faqViewModelFactory: () -> FaqViewModel = { object : KoinComponent {
            /**
             * The anonymous KoinComponent is created each time the factory lambda runs, so no
             * injection happens until rememberViewModel invokes it.
             */
            val value: FaqViewModel by inject()
        }.value
    }
    val faqVM = rememberViewModel(faqViewModelFactory)

    // Any exception from openUri is logged and swallowed, so a link that cannot be opened leaves
    // the screen running.
    val onOpenUrl: (url: String) -> Unit = {
        try {
            uriHandler.openUri(it)
        } catch (e: Exception){
            Timber.e(e, "Error open the url")
        }
    }

    val onSearchSelected:() -> Unit = {
        onSearchUpdated(true)
    }

    val onSearchDismissed:() -> Unit =  {
        onSearchUpdated(false)
    }

    val scaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
    )

    // Reset the FAQ state whenever the sheet is collapsed
    LaunchedEffect(scaffoldState.bottomSheetState.isCollapsed) {
        // The effect key changes on both collapse and expand, so this check limits the reset to
        // collapses. It also runs on first composition, because the sheet starts collapsed.
        if (scaffoldState.bottomSheetState.isCollapsed)
            faqVM.resetFaqState()
    }

    // Expanding is a suspend call, so it runs in the composition's coroutine scope. The FAQ item
    // is marked open before the expansion is launched.
    val showFaqScan: () -> Unit = {
        faqVM.onItemStateChanged(SectionKey.SECTION_5.key, true)
        coroutineScope.launch {
            scaffoldState.bottomSheetState.expand()
        }
    }

    BottomSheetScaffold(
        sheetContent = {
            FaqContent(
                faqVM = faqVM,
                isExpanded = scaffoldState.bottomSheetState.isExpanded,
                onOpenUrl = onOpenUrl,
                onScanSelected = onScanSelected
            )
        },
        scaffoldState = scaffoldState,
        sheetShape = RoundedCornerShape(
            topStart = 20.dp,
            topEnd = 20.dp
        ),
        sheetPeekHeight = 76.dp,
        backgroundColor = AppTheme.colors.background,
    ) {
        PlatformSelectionContent(
            showEnvironment = showEnvironment,
            onSearchSelected = onSearchSelected,
            onScanSelected = showFaqScan,
            showScanButton = state.showScanButton
        )
    }
    if(isSearch){
        SearchPlatformModal(state,onItemSelected, onQueryChanged,onSearchDismissed)
    }
}

@Preview(showBackground = true)
@Composable
private fun PlatformSelectionPreview() {
    // The preview renders an empty themed block and does not call PlatformSelection.
    AppTheme {
    }
}
