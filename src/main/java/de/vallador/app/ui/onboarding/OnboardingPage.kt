/*
 * Shows a swipeable onboarding flow of five fixed pages in a HorizontalPager: three intro slides,
 * a notifications page and an offers page. The last page is held back until the caller unlocks it.
 * The page list comes from buildOnboardingPages, and the pager's page count lives in
 * numberOfItems, which starts one short so users cannot swipe onto the final page themselves. The
 * caller drives progress through scrollToNextItem and scrollToLastItem; each one widens the count
 * to all pages and then scrolls. The status bar icons, the skip link and the dots indicator all
 * follow the type of the current page.
 */
package de.vallador.app.ui.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import de.vallador.app.R
import de.vallador.app.ui.components.DotsIndicator
import de.vallador.app.ui.onboarding.components.IntroPageContent
import de.vallador.app.ui.onboarding.components.PermissionPageContent
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import kotlinx.coroutines.launch

@Composable
fun OnboardingPage(
    onHandleNotificationPermission: () -> Unit,
    onHandleLocationPermission: () -> Unit,
    scrollToNextItem: Boolean?,
    scrollToLastItem: Boolean?,
) {
    val coroutineScope = rememberCoroutineScope()
    val pages: List<OnBoardingPages> = buildOnboardingPages()
    // Dropping the last entry leaves four pages, so the initial pager ends on the notifications
    // page.
    val userScrollingEnabledPages: List<OnBoardingPages> = pages.dropLast(1)
    // Remembered so the widened count survives recomposition; once raised to pages.size, nothing
    // here lowers it again.
    val numberOfItems = remember { mutableIntStateOf(userScrollingEnabledPages.size) }
    // The lambda reads the state, so raising numberOfItems makes the pager pick up the new page
    // count.
    val pagerState = rememberPagerState(pageCount = { numberOfItems.intValue })

    // Keyed on the value, so this re-runs only when the caller passes a different value, and any
    // non-null value, true or false, advances one page; for example, from page 3 with the count
    // raised to 5 it moves to page 4, the offers page.
    LaunchedEffect(scrollToNextItem) {
        if (scrollToNextItem != null) {
            // expand the page count so the pager can reach every page
            numberOfItems.intValue = pages.size
            coroutineScope.launch {
                pagerState.scrollToPage(pagerState.currentPage + 1)
            }
        }
    }

    // Only true triggers this; it jumps straight to index 4 whatever the current page is.
    LaunchedEffect(scrollToLastItem) {
        if (scrollToLastItem == true) {
            numberOfItems.intValue = pages.size
            coroutineScope.launch {
                pagerState.scrollToPage(pages.size - 1)
            }
        }
    }

    val systemUiController = rememberSystemUiController()
    // Keyed on the page type rather than the index, so swiping between the three intro pages does
    // not reapply the color; icons are light only on intro pages and dark on every other page.
    LaunchedEffect(pages.getOrNull(pagerState.currentPage)?.onboardingType) {
        systemUiController.setStatusBarColor(
            color = Color.Transparent,
            darkIcons = pages.getOrNull(pagerState.currentPage)?.onboardingType != OnboardingType.INTRO,
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // Swiping is switched off while the offers page is current, so the user cannot leave it by
        // gesture.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = pages[pagerState.currentPage].onboardingType != OnboardingType.OFFERS,
        ) { page ->
            val content = pages[page]
            when (content.onboardingType) {
                OnboardingType.INTRO -> IntroPageContent(content)
                else -> {
                    Box(contentAlignment = Alignment.TopStart) {
                        // Both non-intro types share PermissionPageContent; the click callback
                        // picks the handler by type, and every type other than NOTIFICATIONS, here
                        // only OFFERS, goes to the location handler.
                        PermissionPageContent(content, {
                            when (content.onboardingType) {
                                OnboardingType.NOTIFICATIONS -> {
                                    onHandleNotificationPermission()
                                }
                                else -> {
                                    onHandleLocationPermission()
                                }
                            }
                        })
                    }
                }
            }
        }

        // extra elements
        if (pages[pagerState.currentPage].onboardingType == OnboardingType.INTRO) {
            Text(
                text = stringResource(R.string.onboarding_skip),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 70.dp, end = 35.dp)
                    .clickable {
                        coroutineScope.launch {
                            // For the built list, indexOfFirst yields 3, the notifications page,
                            // which lies inside the initial count of four; it would be -1 if no
                            // non-intro page existed.
                            pagerState.scrollToPage(pages.indexOfFirst { it.onboardingType != OnboardingType.INTRO })
                        }
                    }
                    .semantics {
                        testTag =
                            CBAccessibilityIdentifiers.OnboardingScreen.MainScreen.SKIP_BUTTON.fullIdentifier
                    },
                color = AppTheme.colors.onPrimary,
                style = AppTheme.typography.bodySmall
            )
        }
        if (pages[pagerState.currentPage].onboardingType != OnboardingType.OFFERS) {
            // totalDots counts the non-offers pages, four, which matches the initial page count,
            // so currentPage 0 to 3 always maps to a dot; the indicator is not shown on the offers
            // page.
            DotsIndicator(
                totalDots = pages.count { it.onboardingType != OnboardingType.OFFERS },
                selectedIndex = pagerState.currentPage,
                selectedColor = when (pages.getOrNull(pagerState.currentPage)?.onboardingType) {
                    // Intro pages use onPrimary for the dots and the other pages use background_1,
                    // with unselected dots at 30% alpha of the same color.
                    OnboardingType.INTRO -> AppTheme.colors.onPrimary
                    else -> AppTheme.colors.background_1
                },
                unSelectedColor = when (pages.getOrNull(pagerState.currentPage)?.onboardingType) {
                    OnboardingType.INTRO -> AppTheme.colors.onPrimary.copy(alpha = 0.3f)
                    else -> AppTheme.colors.background_1.copy(alpha = 0.3f)
                },
                modifier = Modifier
                    .padding(bottom = 20.dp)
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            )
        }
    }
}

@Preview
@Composable
fun OnboardingPagePreview() {
    AppTheme {
        // Both flags are passed as true, so both effects run and the preview renders with all five
        // pages unlocked.
        OnboardingPage(
            {
            },
            {
            },
            true,
            true
        )
    }
}

/**
 * The order matters: the intro pages come first for the skip target, and OFFERS must stay last
 * because OnboardingPage hides the last entry with dropLast(1) and leaves it out of the dot count.
 * Only the non-intro pages set bottomTextResourceId.
 */
private fun buildOnboardingPages(): List<OnBoardingPages> {
    return mutableListOf<OnBoardingPages>().apply {
        add(
            OnBoardingPages(
                image = R.drawable.onboarding_benefits,
                title = R.string.onboarding_page_benefits_title,
                text = R.string.onboarding_page_benefits_text,
                onboardingType = OnboardingType.INTRO
            )
        )
        add(
            OnBoardingPages(
                image = R.drawable.onboarding_coupons,
                title = R.string.onboarding_page_coupons_title,
                text = R.string.onboarding_page_coupons_text,
                onboardingType = OnboardingType.INTRO

            )
        )
        add(
            OnBoardingPages(
                image = R.drawable.onboarding_list,
                title = R.string.onboarding_page_list_title,
                text = R.string.onboarding_page_list_text,
                onboardingType = OnboardingType.INTRO
            )
        )
        add(
            OnBoardingPages(
                image = R.drawable.onboarding_reminders,
                title = R.string.onboarding_page_reminders_title,
                text = R.string.onboarding_page_reminders_text,
                bottomTextResourceId = R.string.onboarding_page_button_enable_notifications,
                onboardingType = OnboardingType.NOTIFICATIONS
            )
        )
        add(
            OnBoardingPages(
                image = R.drawable.onboarding_location,
                title = R.string.onboarding_page_offers_title,
                text = R.string.onboarding_page_offers_text,
                bottomTextResourceId = R.string.onboarding_page_button_use_location,
                onboardingType = OnboardingType.OFFERS
            )
        )
    }
}
