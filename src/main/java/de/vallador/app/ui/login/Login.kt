/*
 * Renders the platform login screen in Jetpack Compose from a LoginContract.State and reports user
 * actions only through its callback parameters. When the state asks for consent, the platform
 * cookies are written into the WebView cookie store and a consent web page with an injected script
 * replaces the form. Otherwise the form shows platform texts for the app's current language, email
 * and password fields whose input lives in local remembered state, and links that open platform
 * pages through the URI handler with the language code appended. Two private helpers decide
 * whether the header block is drawn and whether the typed email has a shape that allows the login
 * button. Validation results come back only as state flags, which the field styling reads on the
 * next recomposition.
 */
package de.vallador.app.ui.login

import android.content.res.Configuration
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import de.vallador.app.R
import de.vallador.app.ui.components.WebPageContent
import de.vallador.app.ui.settings.LanguageSelectionDialog
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.appendLanguageCode
import de.vallador.app.ui.utils.getCurrentLanguageCodeSupportedByApp
import de.vallador.app.ui.utils.isCurrentLanguageIsSupportedByPlatform
import de.vallador.app.ui.utils.JSBridge
import de.vallador.app.ui.utils.model.JavaScriptData
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.WebView
import com.google.accompanist.web.WebViewState
import de.vallador.app.utils.Constants
import de.vallador.app.utils.JSLoader
import de.vallador.shared.data.network.login.PlatformText
import de.vallador.shared.ui.login.LoginContract
import dev.jeziellago.compose.markdowntext.MarkdownText
import timber.log.Timber

/**
 * The caller owns all login state; this composable keeps only UI-local state such as dialog flags,
 * field text and password visibility. loginPressed receives the raw field text without trimming,
 * and onCheckEmailFormat and onClearErrorState are the only ways typing feeds back into the error
 * flags.
 */
@Composable
fun Login(
    state: LoginContract.State,
    backToSelectionClicked: () -> Unit,
    backToSearchClicked: () -> Unit,
    loginPressed: (String, String) -> Unit,
    onCancelClicked: () -> Unit,
    onAcceptConsentClicked: () -> Unit,
    onCheckEmailFormat: (String) -> Unit,
    onClearErrorState: () -> Unit
) {
    // Read once per composition so the local helper, the dialogs and the WebView client below all
    // use the same handler.
    val uriHandler = LocalUriHandler.current
    fun openUri(openUrl: String) {
        // Opening a URI can throw when no app can handle it; the exception is logged with Timber
        // and swallowed, so a bad link does not crash the screen.
        try {
            uriHandler.openUri(openUrl)
        } catch (e: Exception) {
            Timber.e(e, "Error open the url")
        }
    }
    // A lambda value over the local function, so the footer click handlers can call it; each call
    // goes through the same catch-and-log path.
    val navigateTo = { openUrl: String ->
        openUri(openUrl)
    }

    // The consent page and the form are separate branches, so state remembered in the form branch,
    // such as typed credentials and dialog flags, is dropped when showConsent turns true and
    // starts fresh when it turns false again.
    if (state.showConsent) {
        // A missing platform yields an empty string instead of null, so the URL building below
        // always has a String to work with.
        val url = state.platform?.urlWithProtocol.orEmpty()
        // Each cookie string from the state is stored in the process-wide WebView CookieManager
        // under the platform URL before the consent page is composed, so the page load can send
        // them.
        state.cookies.forEach {
            CookieManager.getInstance().setCookie(url, it)
        }
        // The same language-tagged home URL is both the page address and part of JavaScriptData,
        // pairing the consent script with that page; approving consent maps to
        // onAcceptConsentClicked and a logout from the page maps to onCancelClicked.
        WebPageContent(
            url = appendLanguageCode("$url/home", LocalContext.current),
            javaScriptData = JavaScriptData(appendLanguageCode("$url/home", LocalContext.current), JSLoader.loadJS(LocalContext.current, JSBridge.JS_CONSENT_FILE_SCRIPT)),
            onConsentApproved = onAcceptConsentClicked,
            onLogoutInvoked = onCancelClicked
        )
    } else {
        // Confirmation dialog flags; clicks in the form set them, and the dialog buttons below
        // clear them.
        var showForgotPasswordDialog by remember { mutableStateOf(false) }
        var showRegisterDialog by remember { mutableStateOf(false) }
        val context = LocalContext.current
        // This language code is the key into the platform text map, so all platform-specific copy
        // follows the app language.
        val currentLanguageCode = getCurrentLanguageCodeSupportedByApp(context)
        // Null when the state has no texts or none for this code; then the headline, sublines,
        // divider and HTML start page are all skipped. Example: texts for one language only while
        // the app runs in another gives null here.
        val currentPlatformText = state.platformTexts?.get(currentLanguageCode)
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A missing logo asset becomes an empty string rather than null; the asset URI also
            // serves as the memory and disk cache key, so the same logo is served from cache once
            // loaded.
            val logoUri = state.platformDesign?.design?.headerMobile?.logoAsset.orEmpty()

            // Height stays between 50 and 90 dp while FillWidth scales the image to the full
            // width; with a null contentDescription, accessibility services skip the logo.
            AsyncImage(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(50.dp, 90.dp)
                    .semantics {
                        LoginLogoTestTag()
                    },
                contentScale = ContentScale.FillWidth,
                model = ImageRequest.Builder(LocalContext.current).data(logoUri).memoryCacheKey(logoUri).diskCacheKey(logoUri).diskCachePolicy(CachePolicy.ENABLED).memoryCachePolicy(CachePolicy.ENABLED).build(),
                contentDescription = null
            )

            // Everything below the logo scrolls, while the logo stays fixed at the top of the
            // outer column.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // TextFieldValue keeps cursor and selection along with the text; the credentials
                // leave this scope only through loginPressed and onCheckEmailFormat.
                var username by remember { mutableStateOf(TextFieldValue()) }
                var password by remember { mutableStateOf(TextFieldValue()) }

                // Local toggle for the eye icon, independent of the state's error flags.
                var passwordVisible by remember { mutableStateOf(false) }

                // This spacer and the divider further down use the same test, so they frame the
                // headline and sublines together or not at all.
                if (hasPlatformTopInfo(currentPlatformText)) {
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // Each of the three optional lines is drawn only when its own text is present, so
                // any subset can appear; for example, subline 2 can show without a headline.
                currentPlatformText?.cbg3MobileHeadline?.let {
                    Text(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .semantics {
                                LoginHeadlineTestTag()
                            },
                        color = AppTheme.colors.primary,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.bodySmall,
                        text = it
                    )
                }

                currentPlatformText?.cbg3MobileSubline1?.let {
                    Text(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .semantics {
                                Cbg3MobileSubline1TestTag()
                            },
                        color = AppTheme.colors.primary,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.bodySmall,
                        text = it
                    )
                }

                currentPlatformText?.cbg3MobileSubline2?.let {
                    Text(
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .semantics {
                                Cbg3MobileSubline2TestTag()
                            },
                        color = AppTheme.colors.primary,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.bodySmall,
                        text = it
                    )
                }

                if (hasPlatformTopInfo(currentPlatformText)) {
                    Divider(
                        color = AppTheme.colors.primary_9,
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                    )
                }
                // The title colour falls back to the theme primary when nrCbg3_1 is null; the
                // platform name is inserted into the formatted string and is empty when no
                // platform is known.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp, top = 30.dp, end = 32.dp)
                        .semantics {
                            WelcomeTextTestTag()
                        },
                    color = AppTheme.colors.nrCbg3_1 ?: AppTheme.colors.primary,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.h1,
                    text = stringResource(
                        R.string.welcome_title_platform,
                        state.platform?.name.orEmpty()
                    )
                )

                Text(
                    modifier = Modifier
                        .padding(start = 32.dp, end = 32.dp, top = 20.dp)
                        .fillMaxWidth()
                        .semantics {
                            SubtitleTextTestTag()
                        },
                    color = AppTheme.colors.primary,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body,
                    text = stringResource(R.string.login_type_info)
                )

                // Kept as composable lambdas so the fields below can pass them to, or withhold
                // them from, their trailingIcon slot.
                val errorIcon = @Composable {
                    Icon(Icons.Filled.Error, contentDescription = null, tint = AppTheme.colors.error)
                }

                val passwordVisibilityView = @Composable {
                    // Open eye while the password shows as plain text, crossed-out eye while it is
                    // masked; tapping flips the local flag, which also switches the password
                    // field's visual transformation.
                    val image = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        Icon(imageVector = image, contentDescription = null)
                    }
                }

                // Every keystroke in the email field calls onClearErrorState, so a shown error
                // disappears as soon as the user edits; the password field does not do this.
                TextField(
                    value = username,
                    onValueChange = {
                        username = it
                        onClearErrorState()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { focusState ->
                            if (username.text.isNotEmpty() && !focusState.isFocused) {
                                // Format checking through the state runs only when the field loses
                                // focus with text in it, so an empty field never gets the email
                                // error; this is separate from the local regex that enables the
                                // login button.
                                onCheckEmailFormat(username.text)
                            }
                        }
                        .padding(start = 32.dp, top = 20.dp, end = 32.dp)
                        .semantics {
                            EmailFieldTestTag()
                        },
                    label = { Text(text = stringResource(R.string.lbl_email_address)) },
                    trailingIcon = if (state.isInvalidEmail) errorIcon else null,
                    isError = state.isInvalidEmail || state.isInvalidInput,
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(
                        textColor = AppTheme.colors.primary,
                        focusedLabelColor = AppTheme.colors.primary,
                        backgroundColor = AppTheme.colors.primary_9,
                        cursorColor = Color.Black,
                        errorLeadingIconColor = AppTheme.colors.error,
                        errorLabelColor = AppTheme.colors.error,
                        errorIndicatorColor = AppTheme.colors.error,
                        errorCursorColor = AppTheme.colors.error,
                        errorTrailingIconColor = AppTheme.colors.error
                    )
                )

                // The email message appears only for isInvalidEmail; isInvalidInput turns both
                // fields red but shows the login-failed message under the password instead.
                if (state.isInvalidEmail) {
                    Text(
                        color = AppTheme.colors.error,
                        text = stringResource(R.string.login_generic_input_error),
                        style = AppTheme.typography.bodySmall,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .padding(top = 4.dp)
                            .semantics { InvalidInputTestTag() }
                    )
                }

                // Unlike the email field, this one has no focus check and no error clearing on
                // change; masking and the eye icon depend on passwordVisible.
                TextField(
                    value = password,
                    onValueChange = {
                        password = it
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp, top = 20.dp, end = 32.dp)
                        .semantics {
                            PasswordFieldTestTag()
                        },
                    label = { Text(text = stringResource(R.string.login_enter_password)) },
                    trailingIcon = if (!state.isInvalidPassword) {
                        // The error icon wins over the visibility toggle, and without an error the
                        // toggle appears only once text is typed. Example: isInvalidPassword false
                        // with an empty field gives no trailing icon.
                        if (password.text.isNotEmpty()) passwordVisibilityView else null
                    } else {
                        errorIcon
                    },
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    isError = state.isInvalidPassword || state.isInvalidInput,
                    maxLines = 1,
                    colors = TextFieldDefaults.textFieldColors(
                        textColor = AppTheme.colors.primary,
                        focusedLabelColor = AppTheme.colors.primary,
                        backgroundColor = AppTheme.colors.primary_9,
                        cursorColor = Color.Black,
                        errorLeadingIconColor = AppTheme.colors.error,
                        errorLabelColor = AppTheme.colors.error,
                        errorIndicatorColor = AppTheme.colors.error,
                        errorCursorColor = AppTheme.colors.error,
                        errorTrailingIconColor = AppTheme.colors.error
                    )
                )

                // Login failure message, shown under the password field while isInvalidInput is
                // set.
                if (state.isInvalidInput) {
                    Text(
                        color = AppTheme.colors.error,
                        text = stringResource(R.string.login_failed),
                        style = AppTheme.typography.bodySmall,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .padding(top = 4.dp)
                            .semantics { LoginFailedTestTag() }
                    )
                }

                // Tapping opens a confirmation dialog instead of navigating directly; indication
                // is null, so no ripple is drawn, and clickable comes before padding, so the
                // padded area is tappable too.
                Text(
                    text = stringResource(R.string.lbl_forgot_password),
                    style = AppTheme.typography.body,
                    textAlign = TextAlign.Center,
                    color = AppTheme.colors.primary,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { showForgotPasswordDialog = true }
                        )
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 12.dp)
                        .semantics { ForgotPasswordButtonTestTag() }
                )

                // The button is disabled until both fields hold text and the email passes
                // isEmailIsValidFormat; the result of the login attempt comes back only through
                // the state flags.
                Button(
                    onClick = { loginPressed(username.text, password.text) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp, top = 32.dp, end = 32.dp)
                        .height(Constants.BUTTON_HEIGHT)
                        .semantics {
                            LoginButtonTestTag()
                        },
                    enabled = password.text.isNotEmpty() && username.text.isNotEmpty() && isEmailIsValidFormat(username.text),
                    elevation = ButtonDefaults.elevation(defaultElevation = 0.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        disabledBackgroundColor = AppTheme.colors.primary_9,
                        disabledContentColor = AppTheme.colors.background_7
                    )
                ) {
                    // Color.Unspecified lets the button's own content colour apply, including the
                    // disabled content colour set above; onPrimary is used once both fields hold
                    // text.
                    Text(
                        color = if (password.text.isNotEmpty() && username.text.isNotEmpty()) AppTheme.colors.onPrimary else Color.Unspecified,
                        text = stringResource(R.string.lbl_login),
                        style = AppTheme.typography.body
                    )
                }

                // Footer wording differs for associate users; the platform short name is inserted
                // and the result is rendered as Markdown, so links in the string become tappable.
                val loginTypeTextMarkDown = if (state.isAssociate) {
                    stringResource(R.string.login_platform_member_association, state.platform?.shortName.orEmpty())
                } else {
                    stringResource(R.string.login_platform_member, state.platform?.shortName.orEmpty())
                }

                MarkdownText(
                    markdown = loginTypeTextMarkDown,
                    modifier = Modifier
                        .padding(start = 32.dp, top = 48.dp, end = 32.dp)
                        .semantics {
                            FooterTextTestTag()
                        },
                    style = AppTheme.typography.body.copy(color = AppTheme.colors.primary, textAlign = TextAlign.Center)
                )

                // The whole full-width text row is the tap target and calls backToSelectionClicked
                // directly, without a confirmation dialog.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp, bottom = 32.dp)
                        .semantics {
                            BackToSelectionButtonTestTag()
                        }
                        .clickable { backToSelectionClicked() },
                    color = AppTheme.colors.primary,
                    textAlign = TextAlign.Center,
                    textDecoration = TextDecoration.Underline,
                    style = AppTheme.typography.body,
                    text = stringResource(R.string.login_back_to_selection)
                )

                // Optional HTML start page for the current language, loaded from inline data
                // rather than a URL.
                currentPlatformText?.startpage?.let { htmlText ->
                    val webViewState = WebViewState(WebContent.Data(htmlText))
                    val client = object : AccompanistWebViewClient() {
                        // Returning true for every request keeps the WebView on the inline page:
                        // each link goes to the system URI handler instead, with failures logged,
                        // and a request without a URL is ignored but still consumed.
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest?
                        ): Boolean {
                            request?.url?.let { uri ->
                                try {
                                    uriHandler.openUri(uri.toString())
                                } catch (e: Exception) {
                                    Timber.e(e, "Open Url failed")
                                }
                            }
                            return true
                        }
                    }

                    // onCreated is a no-op, so no extra WebView configuration is applied here.
                    WebView(
                        state = webViewState,
                        onCreated = { },
                        client = client,
                        modifier = Modifier.padding(horizontal = 24.dp)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Registration wording follows the same associate switch and short-name insertion
                // as the footer text above.
                val registerTypeTextMarkDown = if (state.isAssociate) {
                    stringResource(R.string.lbl_registration_association, state.platform?.shortName.orEmpty())
                } else {
                    stringResource(R.string.lbl_registration, state.platform?.shortName.orEmpty())
                }

                // Any link tapped in this text opens the register confirmation dialog; the link
                // target is ignored, and the URL actually opened comes from the platform's
                // registrationUrl.
                MarkdownText(
                    markdown = registerTypeTextMarkDown,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 32.dp)
                        .semantics {
                            RegisterButtonTestTag()
                        },
                    color = AppTheme.colors.primary,
                    style = AppTheme.typography.body.copy(color = AppTheme.colors.primary, textAlign = TextAlign.Center),
                    onLinkClicked = { _ ->
                        showRegisterDialog = true
                    }
                )

                Spacer(modifier = Modifier.height(32.dp))

                // The brands section is left out for an empty list.
                if (state.brands.isNotEmpty()) {
                    CBBrands(state.brands)
                }

                // Footer block on the tinted background; each legal URL from the state gets the
                // language code appended and opens through navigateTo, so a failure is only
                // logged.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppTheme.colors.primary_9)
                        .padding(horizontal = 32.dp).padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier
                            .padding(top = 32.dp)
                            .clickable {
                                navigateTo(appendLanguageCode(state.legalNoticeUrl, context))
                            },
                        color = AppTheme.colors.primary,
                        text = stringResource(R.string.lbl_legal_notice),
                        textDecoration = TextDecoration.Underline
                    )

                    Text(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clickable { navigateTo(appendLanguageCode(state.privacyUrl, context)) },
                        text = stringResource(R.string.settings_privacy_text),
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline
                    )

                    Text(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clickable { navigateTo(appendLanguageCode(state.termsOfUseUrl, context)) },
                        text = stringResource(R.string.settings_terms_text),
                        color = AppTheme.colors.primary,
                        textDecoration = TextDecoration.Underline
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }
            }
        }

        // The dialog flag is cleared before the link opens, so the dialog is gone when the user
        // returns; the target is the platform's /login page with the language code appended.
        if (showForgotPasswordDialog) {
            ForgotPasswordDialog(
                onCancelClicked = { showForgotPasswordDialog = false },
                onContinueClicked = {
                    showForgotPasswordDialog = false
                    val url = "${state.platform?.urlWithProtocol}/login"
                    try {
                        uriHandler.openUri(appendLanguageCode(url, context))
                    } catch (e: Exception) {
                        Timber.e(e, "Open Url failed")
                    }
                }
            )
        }

        // The language dialog is shown only when the platform lists languages and the app's
        // current language is not among them. Its only action leads back to the search screen.
        // Dismiss and the cancel button do nothing, so the user cannot stay on the form in an
        // unsupported language.
        state.platform?.languages?.let { languages ->
            if (languages.isNotEmpty() && !isCurrentLanguageIsSupportedByPlatform(context, languages)) {
                // Resolved in composable scope and handed to the dialog as plain text, together
                // with the platform's language list.
                val title = stringResource(R.string.language_not_available_title)
                val body = stringResource(R.string.language_not_available_text)
                val positive = stringResource(R.string.language_not_available_continue)
                val negative = stringResource(R.string.language_not_available_back)
                LanguageSelectionDialog(
                    title = title,
                    screenDescription = body,
                    confirmButtonText = positive,
                    cancelButtonText = negative,
                    languages = languages,
                    onCancel = { },
                    onDismiss = { },
                    onConfirm = { backToSearchClicked() }
                )
            }
        }

        // Same flow as the forgot-password dialog, but the target is the platform's
        // registrationUrl, converted with toString and tagged with the language code.
        if (showRegisterDialog) {
            RegisterDialog(
                onCancelClicked = { showRegisterDialog = false },
                onContinueClicked = {
                    showRegisterDialog = false
                    try {
                        uriHandler.openUri(appendLanguageCode(state.platform?.registrationUrl.toString(), context))
                    } catch (e: Exception) {
                        Timber.e(e, "Open Url failed")
                    }
                }
            )
        }
    }
}

/**
 * True when at least one of the three header texts exists; with a null PlatformText every safe
 * call yields null, so the result is false.
 */
private fun hasPlatformTopInfo(currentPlatformText: PlatformText?): Boolean =
    currentPlatformText?.cbg3MobileHeadline != null ||
        currentPlatformText?.cbg3MobileSubline1 != null ||
        currentPlatformText?.cbg3MobileSubline2 != null

private fun isEmailIsValidFormat(email: String): Boolean {
    val pattern = Regex("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
    return pattern.matches(email)
}

/**
 * Two previews of the same function, one in light mode and one in night UI mode.
 */
@Preview(showBackground = true, name = "Login Page Preview")
@Preview(showBackground = true, name = "Email TextField Dark Preview", group = "TextField", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun LoginPagePreview() {
    AppTheme {
    }
}
