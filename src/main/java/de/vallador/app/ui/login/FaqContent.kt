package de.vallador.app.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.vallador.app.ui.login.faq.FaqViewModel
import de.vallador.app.ui.login.faq.OnScanInvoked
import de.vallador.app.ui.theme.AppTheme

/**
 * Content of the FAQ bottom sheet: a drag handle above the FAQ sections, one open at a time. The
 * list scrolls only while the sheet is expanded; a scan button in a section calls [onScanSelected].
 */
@Composable
internal fun FaqContent(
    faqVM: FaqViewModel,
    isExpanded: Boolean,
    onOpenUrl: (url: String) -> Unit,
    onScanSelected: () -> Unit
) {
    val sections by faqVM.faqState.collectAsState()
    // rememberUpdatedState lets the long-running collector call the latest onScanSelected without
    // restarting when the caller passes a new lambda.
    val currentOnScanSelected by rememberUpdatedState(onScanSelected)

    // Keyed on faqVM, so collection restarts only for a new view model and stops when this content
    // leaves the composition.
    LaunchedEffect(faqVM) {
        faqVM.effect.collect { effect ->
            when (effect) {
                OnScanInvoked -> currentOnScanSelected()
            }
        }
    }

    // verticalScroll comes before padding, so the padding sits inside the scrolled content. While
    // isExpanded is false, the content does not scroll by gesture.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.gradientPrimary ?: AppTheme.colors.platformPrimary)
            .verticalScroll(rememberScrollState(), enabled = isExpanded)
            .padding(horizontal = 16.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The drag handle is a 40 by 4 dp bar. Its 2 dp corners are half its height, so the ends
        // are fully rounded.
        Box(
            modifier = Modifier
                .padding(top = 12.dp, bottom = 8.dp)
                .size(width = 40.dp, height = 4.dp)
                .background(AppTheme.colors.onPrimary, RoundedCornerShape(2.dp))
                .align(Alignment.CenterHorizontally)
        )
        sections.forEach { section ->
            FaqItem(
                title = stringResource(section.title),
                content = section.content,
                isCollapsed = section.isCollapsed,
                onSectionClicked = { faqVM.onItemStateChanged(section.key) },
                onLinkClicked = onOpenUrl
            )
        }
    }
}
