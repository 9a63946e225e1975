/*
 * Checks three settings view models. With a signed-in app it checks the settings links built from
 * the platform URL, and the token issue and expiry times shown in the developer options. On a
 * fresh app it checks that feature toggles are still set after restartApp.
 */
package de.vallador.shared.ui

import de.vallador.shared.ui.settings.SettingsViewModel
import de.vallador.shared.ui.settings.developer.DeveloperOptionsViewModel
import de.vallador.shared.ui.settings.featurestoggles.FeatureTogglesViewModel
import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsViewModelsTest : AppTest() {

    @Test
    fun settingsLinkToThePlatformPages() {
        signIn()
        val settings = viewModel<SettingsViewModel>()
        val state = { settings.viewState.value }
        // baseUrl serves as the ready signal; the other links are compared only once it is set.
        until("links") { state().baseUrl.isNotEmpty() }
        assertEquals("https://acme.standin.test/account/id/1", state().myDataUrl)
        assertEquals("https://acme.standin.test/meta/imprint", state().legalNoticeUrl)
        assertEquals("https://acme.standin.test/meta/privacy", state().privacyUrl)
        assertEquals("https://acme.standin.test/meta/termsofuse", state().termsOfUseUrl)
        assertEquals(listOf("it", "en"), state().languages)
        assertTrue(state().showDeveloperOptions)
    }

    @Test
    fun featureTogglesAreKept() {
        val toggles = viewModel<FeatureTogglesViewModel>()
        val state = { toggles.viewState.value }
        // The start must be QR button on and brand images off, so that each toggle event below
        // flips a known value.
        until("toggles") { state().showQrButton && !state().showBrandNameAsImages }
        toggles.setEvent(Event.ShowBrandLogosStateChanged)
        toggles.setEvent(Event.ShowQrButtonStateChanged)
        until("switched") { !state().showQrButton && state().showBrandNameAsImages }

        // restartApp rebuilds the graph from stored settings, so the new view model sees the
        // switched values only if they were persisted.
        restartApp()
        val again = viewModel<FeatureTogglesViewModel>()
        until("kept") { !again.viewState.value.showQrButton && again.viewState.value.showBrandNameAsImages }
    }

    @Test
    fun developerOptionsShowTheTokenDates() {
        // Taken in whole seconds before sign-in, so the token's issue time must fall between this
        // value and the time read after it.
        val before = System.currentTimeMillis() / 1000
        signIn()
        val options = viewModel<DeveloperOptionsViewModel>()
        until("token data") { options.viewState.value.jwtTokenData != null }
        val data = options.viewState.value.jwtTokenData!!
        val issued = data.creationTimestampSecondsGMT!!
        assertTrue(issued in before..System.currentTimeMillis() / 1000)
        // The stand-in's access tokens last 15 minutes.
        assertEquals(issued + 900, data.expirationTimestampSecondsGMT)
    }
}
