package de.vallador.app.ui.settings.developer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.vallador.app.R
import de.vallador.app.ui.components.ToolbarComponent
import de.vallador.app.ui.utils.getKoinInstance
import de.vallador.app.ui.utils.rememberViewModel
import de.vallador.shared.JwtParser
import de.vallador.shared.ui.settings.developer.DeveloperOptionsContract
import de.vallador.shared.ui.settings.developer.DeveloperOptionsViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shows the stored session values with the issue and expiry dates from the tokens' payloads and
 * the cookie's expiry, and the dummy error page toggle.
 */
@Composable
fun DeveloperOptionsScreen(onBack: () -> Unit) {
    val viewModel = rememberViewModel { getKoinInstance<DeveloperOptionsViewModel>() }
    val state by viewModel.viewState.collectAsState()
    // Keyed on the token, so the payload is only parsed again when the token changes. An empty
    // token skips parsing and leaves both refresh dates blank.
    val refreshTokenData = remember(state.refreshToken) {
        state.refreshToken.takeIf { it.isNotEmpty() }?.let { JwtParser().getPayload(it) }
    }

    ToolbarComponent(
        title = stringResource(R.string.android_settings_developer_options),
        showSettingsIcon = false,
        onBackPressed = onBack,
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 8.dp),
        ) {
            ToggleItem("Dummy error page", state.dummyErrorPageEnabled) {
                viewModel.setEvent(DeveloperOptionsContract.Event.ToggleDummyErrorPage)
            }
            DeveloperOptionItem("JWT Token", state.jwtToken)
            // The JWT dates come ready in state, while the refresh token's dates come from the
            // local parse above.
            DeveloperOptionItem("JWT Token issued", formatSeconds(state.jwtTokenData?.creationTimestampSecondsGMT))
            DeveloperOptionItem("JWT Token expires", formatSeconds(state.jwtTokenData?.expirationTimestampSecondsGMT))
            DeveloperOptionItem("Refresh Token", state.refreshToken)
            DeveloperOptionItem("Refresh Token issued", formatSeconds(refreshTokenData?.creationTimestampSecondsGMT))
            DeveloperOptionItem("Refresh Token expires", formatSeconds(refreshTokenData?.expirationTimestampSecondsGMT))
            DeveloperOptionItem("Cookie", state.cookie)
            DeveloperOptionItem("Cookie expires", formatSeconds(state.expirationCookieTimeSecondsGMT))
        }
    }
}

/**
 * A null value gives an empty string. Seconds are turned into milliseconds, e.g. 86400 gives
 * "1970-01-02 00:00:00 GMT". Locale.US keeps the digits and format the same on every device
 * locale.
 */
private fun formatSeconds(seconds: Long?): String = seconds?.let {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("GMT") }
        .format(Date(it * 1000))
}.orEmpty()
