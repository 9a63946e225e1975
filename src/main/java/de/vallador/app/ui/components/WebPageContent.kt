/*
 * Shows a web page in a Compose WebView and connects it to the app. A progress bar appears while
 * the page loads, and an error overlay appears when a load fails. A JavaScript interface lets the
 * page call back into native code for location, consent, notifications and map actions. WebView
 * downloads go to the system DownloadManager. Below Android Q, a download first passes through a
 * WRITE_EXTERNAL_STORAGE flow of a system request, a rationale dialog or a settings dialog.
 * Navigation, error and dialog state live in saveable Compose state, so a configuration change
 * neither reloads the page nor drops an open dialog.
 */
package de.vallador.app.ui.components

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale

import de.vallador.app.R
import de.vallador.app.ui.permissions.PermissionDialog
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.app.ui.utils.CBWebViewClient
import de.vallador.app.ui.utils.JSBridge
import de.vallador.app.ui.utils.LoggingWebChromeClient
import de.vallador.app.ui.utils.WebsiteInterface
import de.vallador.app.ui.utils.model.JavaScriptData
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.WebView
import com.google.accompanist.web.WebViewNavigator
import com.google.accompanist.web.WebViewState
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.WebStateSaver
import de.vallador.app.utils.Constants
import de.vallador.app.utils.DownloadData

import androidx.core.app.NotificationManagerCompat

import io.github.aakira.napier.Napier

import timber.log.Timber

/**
 * Most callbacks default to no-ops; onLogoutInvoked is required and is also passed as the
 * consent-denied handler. Passing dummyErrorPageEnabled as true forces an error overlay with code
 * 500 over the web content.
 */
@Suppress("LongMethod", "TooManyFunctions", "LongParameterList")
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun WebPageContent(
    modifier: Modifier = Modifier,
    url: String,
    cookie: String? = null,
    javaScriptData: JavaScriptData? = null,
    hidePageContentUntilLoaded: Boolean = false,
    navigator: WebViewNavigator = rememberWebViewNavigator(),
    requestGeolocation: (WebView) -> Unit = {},
    requestGeolocationPermission: (WebView) -> Unit = {},
    navigateToMap: () -> Unit = {},
    onConsentApproved: () -> Unit = {},
    onUrlUpdated: (String) -> Unit = {},
    onResetMap: () -> Unit = {},
    onLogoutInvoked: () -> Unit,
    dummyErrorPageEnabled: Boolean = false,
) {
    // The composition's Context, used by the JavaScript interface, the notification check, the
    // DownloadManager lookup and the settings intent.
    val context = LocalContext.current
    // download
    var downloadData: DownloadData? by remember { mutableStateOf(null) }

    // Set by the download listener when the system says a rationale should be shown, and cleared
    // by every button or dismissal of the rationale dialog.
    var showExternalStorageRationaleDialog by rememberSaveable { mutableStateOf(false) }
    // Set when permission was already asked and no rationale is due, which is the state after a
    // permanent denial.
    var showExternalStorageSettingsDialog by rememberSaveable { mutableStateOf(false) }
    // Becomes true after the first permission result, whether granted or not, so the listener asks
    // the system at most once before it falls back to dialogs.
    var permissionAlreadyRequested by rememberSaveable { mutableStateOf(false) }
    // Both error values are saveable, so an error overlay survives rotation and does not flash
    // back to the web content.
    var isError by rememberSaveable { mutableStateOf(false) }
    var savedErrorCode: Int? by rememberSaveable { mutableStateOf(null) }

    // Keyed on cookie, so a different cookie value discards the saved back stack and starts a
    // fresh state.
    val webViewState = rememberSaveableWebViewState(cookie)
    // Runs again when navigator or url changes. It loads only when no view state was restored, so
    // returning to the screen keeps the restored history instead of jumping back to url.
    LaunchedEffect(navigator, url) {
        if (webViewState.viewState == null) {
            Napier.d("load url")
            navigator.loadUrl(url)
        }
    }
    Timber.d("Load url $url")

    // The result callback reads the downloadData stored when the download started, so granting the
    // permission resumes that pending download without a second tap.
    @Suppress("SwallowedException")
    val externalStoragePermission = rememberPermissionState(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        onPermissionResult = { accepted ->
            if (accepted) {
                downloadRequest(context, downloadData)
            }
            permissionAlreadyRequested = true
        },
    )
    // Remembered so the same chrome client instance survives recomposition.
    val logWebChromeClient = remember { LoggingWebChromeClient() }
    // Created once per composition, so later changes to the callbacks, javaScriptData or
    // hidePageContentUntilLoaded are not picked up by the client.
    val client = remember {
        // onReceivedError records the code and raises the overlay. onPageLoaded clears only the
        // flag, so savedErrorCode keeps the last code until the next error overwrites it.
        CBWebViewClient(
            onLogoutInvoked,
            onUrlUpdated,
            onReceivedError = {
                isError = true
                savedErrorCode = it
                Timber.e("Error loading page: $it")
            },
            onPageLoaded = { isError = false },
            javaScriptData,
            hidePageContentUntilLoaded,
        )
    }

    val uriHandler = LocalUriHandler.current
    // A null URL from the page is ignored; any other value goes to the platform URI handler.
    val onRequestOpenUrlExternal: (String?) -> Unit = { url ->
        url?.let { uriHandler.openUri(it) }
    }

    Column(modifier.fillMaxWidth()) {
        // Tracks the accompanist loading flag, so the bar also reappears when the user navigates
        // within the page.
        if (webViewState.isLoading) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(1f),
                color = AppTheme.colors.platformPrimary,
            )
        }
        Box(Modifier.fillMaxSize()) {
            // onCreated runs once per WebView. It allows third-party cookies, enables JavaScript
            // and fixes the text zoom at 100 so system font scaling does not resize the page. It
            // also registers WebsiteInterface under the shared handler name, and its map reset
            // also reloads the page.
            WebView(
                state = webViewState,
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()
                    .semantics(
                        mergeDescendants = false,
                    ) {
                        // Lets UI tests find the WebView by a stable identifier.
                        testTag = CBAccessibilityIdentifiers.General.Items.WEB_VIEW.fullIdentifier
                    },
                navigator = navigator,
                onCreated = { webView ->
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
                    webView.settings.javaScriptEnabled = true
                    webView.settings.textZoom = 100
                    webView.addJavascriptInterface(
                        WebsiteInterface(
                            context = context,
                            onRequestOpenUrlExternal,
                            requestLocation = { requestGeolocation(webView) },
                            requestGeolocationPermission = {
                                requestGeolocationPermission(webView)
                            },
                            onConsentApproved = onConsentApproved,
                            onConsentDenied = onLogoutInvoked,
                            checkNotificationsEnabled = {
                                val notificationManagerCompat =
                                    NotificationManagerCompat.from(context)
                                JSBridge.returnPushNotificationsAreEnabled(
                                    webView,
                                    notificationManagerCompat.areNotificationsEnabled(),
                                )
                            },
                            onShowMap = navigateToMap,
                            onResetMap = {
                                onResetMap()
                                webView.reload()
                            },
                        ),
                        Constants.JAVA_SCRIPT_HANDLER_NAME,
                    )
                    webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                        downloadData = DownloadData(url, userAgent, contentDisposition, mimetype, contentLength)
                        // From API 29 on, downloads skip the storage permission. For example, on
                        // API 28 with the permission already granted, the download starts at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || externalStoragePermission.status.isGranted) {
                            downloadRequest(context, downloadData)
                        } else {
                            // First attempt on API 28 with the permission not yet asked and no
                            // rationale due: the system dialog is launched, and its result
                            // callback starts the download.
                            if (!permissionAlreadyRequested && !externalStoragePermission.status.shouldShowRationale) {
                                externalStoragePermission.launchPermissionRequest()
                            } else {
                                // After one denial, Android usually reports that a rationale is
                                // due, so the app explains before asking again.
                                if (externalStoragePermission.status.shouldShowRationale) {
                                    showExternalStorageRationaleDialog = true
                                } else {
                                    // Reached when permission was already asked and no rationale
                                    // is due. The system would no longer show its own dialog, so
                                    // only the settings page can grant access.
                                    showExternalStorageSettingsDialog = true
                                }
                            }
                        }
                    }
                },
                client = client,
                chromeClient = logWebChromeClient,
            )
            // A failed load shows the error page until a later load finishes; retry reloads
            // through the navigator.
            if (isError) {
                // Retry reloads through the navigator. isError stays true until a later load
                // reports onPageLoaded.
                WebViewErrorContent(errorCode = savedErrorCode) {
                    navigator.reload()
                }
            }
            // Drawn after the real error overlay, so it sits on top whenever both are present.
            if (dummyErrorPageEnabled) {
                WebViewErrorContent(errorCode = 500) {
                    navigator.reload()
                }
            }
        }
        // Allow relaunches the system request; because permissionAlreadyRequested is only
        // recorded, not checked, here, that path stays open.
        if (showExternalStorageRationaleDialog) {
            PermissionDialog(
                title = stringResource(id = R.string.android_website_download_started_headline),
                text = stringResource(id = R.string.android_website_download_permission_necessary),
                positiveButtonTitle = stringResource(id = R.string.onboarding_page_permission_notification_allow_text),
                onPositiveButtonClickListener = {
                    showExternalStorageRationaleDialog = false
                    externalStoragePermission.launchPermissionRequest()
                },
                negativeButtonTitle = stringResource(id = R.string.android_website_download_permission_deny),
                onNegativeButtonClickListener = {
                    showExternalStorageRationaleDialog = false
                },
                onDismissRequest = {
                    showExternalStorageRationaleDialog = false
                },
            )
        }
    }
    // Placed outside the Column so it shows regardless of the web content layout; its positive
    // button opens this app's system details page, where storage permission can be granted by hand.
    if (showExternalStorageSettingsDialog) {
        // Nothing resumes the download after the user returns from settings, so they must start it
        // again in the page.
        PermissionDialog(
            title = stringResource(id = R.string.android_website_download_started_headline),
            text = stringResource(id = R.string.android_website_download_permission_necessary),
            positiveButtonTitle = stringResource(id = R.string.lbl_settings),
            onPositiveButtonClickListener = {
                showExternalStorageSettingsDialog = false
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null),
                    ),
                )
            },
            negativeButtonTitle = stringResource(id = R.string.android_website_download_permission_deny),
            onNegativeButtonClickListener = {
                showExternalStorageSettingsDialog = false
            },
            onDismissRequest = {
                showExternalStorageSettingsDialog = false
            },
        )
    }
}

/**
 * Hands the WebView's pending download to the system DownloadManager. A null downloadData or an
 * empty URL does nothing, since TextUtils.isEmpty treats null as empty.
 */
private fun downloadRequest(context: Context, downloadData: DownloadData?) {
    val url = downloadData?.url

    if (!TextUtils.isEmpty(url)) {
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            // Copies the WebView's cookies for this URL into the request, so downloads behind a
            // login carry the same session as the page.
            val cookies = CookieManager.getInstance().getCookie(url)
            this.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Saves into the public Downloads folder. The file name comes from the URL,
            // Content-Disposition and MIME type, so "attachment; filename=report.pdf" yields
            // report.pdf.
            this.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(
                    url,
                    downloadData?.contentDisposition,
                    downloadData?.mimetype,
                ),
            )
            this.setMimeType(downloadData?.mimetype)
            this.allowScanningByMediaScanner()
            this.addRequestHeader("Cookie", cookies)
        }
        // The id returned by enqueue is not kept; progress is shown only through the system
        // notification set above.
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)

        // The dialog confirms that the download was queued, not that it finished.
        AlertDialog.Builder(context)
            .setTitle(R.string.android_website_download_started_headline)
            .setMessage(R.string.android_website_download_started_message)
            .setPositiveButton(R.string.android_website_download_started_ok, null).show()
    }
}

/**
 * Restores the WebView back stack and scroll state through WebStateSaver, keyed so a different key
 * yields a new state.
 */
@Composable
fun rememberSaveableWebViewState(key: String?): WebViewState =
    rememberSaveable(key, saver = WebStateSaver) {
        // NavigatorOnly leaves loading to navigator.loadUrl in WebPageContent, so a freshly
        // created state shows nothing until that call runs.
        WebViewState(WebContent.NavigatorOnly)
    }
