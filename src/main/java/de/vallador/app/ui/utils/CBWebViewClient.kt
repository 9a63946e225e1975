/*
 * Extends Accompanist's web view client to send tel and mailto links to system chooser dialogs and
 * to report page events through constructor callbacks. onPageStarted reports the URL and, when
 * hideContentUntilLoaded is set, makes the view transparent. onReceivedError marks a failure
 * unless the request URL matches an excluded host pattern. onPageFinished calls onPageLoaded only
 * if no failure was marked, clears the mark, then may run a script and makes the view opaque
 * again. The hasErrorOccurred flag only suppresses onPageLoaded when the error is reported before
 * that load finishes.
 */
package de.vallador.app.ui.utils

import android.content.Intent
import android.graphics.Bitmap
import android.net.ParseException
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import de.vallador.app.R
import de.vallador.app.ui.utils.model.JavaScriptData
import de.vallador.app.utils.JSLoader
import com.google.accompanist.web.AccompanistWebViewClient

import timber.log.Timber

@Suppress("ForbiddenMethodCall")
class CBWebViewClient(
    private val onLogoutInvoked: () -> Unit,
    private val onUrlUpdated: (String) -> Unit,
    private val onReceivedError: (Int?) -> Unit = { },
    private val onPageLoaded: () -> Unit = { },
    private val postLoadJS: JavaScriptData?,
    private val hideContentUntilLoaded: Boolean = false
) : AccompanistWebViewClient() {

    // Set by onReceivedError, then read and cleared by onPageFinished, so each error suppresses at
    // most one onPageLoaded call.
    private var hasErrorOccurred = false

    @Suppress("LongMethod")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val stringUrlRequest = request?.url?.toString()
        val context = view?.context

        // Plain substring checks on the whole URL, query included, so "/login" anywhere in it
        // triggers onLogoutInvoked. The link is not blocked here and still goes through the scheme
        // handling below.
        if (stringUrlRequest?.contains("/logout") == true || stringUrlRequest?.contains("/login") == true) {
            onLogoutInvoked()
        }

        when (request?.url?.scheme) {
            "tel" -> {
                val callIntent = Intent()
                callIntent.action = Intent.ACTION_DIAL
                callIntent.data = Uri.parse(stringUrlRequest)
                // ACTION_DIAL only fills in the dialer. With a null context nothing starts, yet
                // true is still returned, so the WebView never navigates to the tel link.
                context?.startActivity(
                    Intent.createChooser(
                        callIntent,
                        context.getString(R.string.android_website_dialprompt_headline)
                    )
                )
                return true
            }
            "mailto" -> {
                try {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse(stringUrlRequest)
                    context?.startActivity(Intent.createChooser(intent, "Mail"))
                } catch (e: ParseException) {
                    Timber.e(e, "Invalid mailto: URL $stringUrlRequest")
                }
                // Returned whether or not the chooser started or parsing failed; only
                // ParseException is caught above.
                return true
            }
        }

        // Return false to allow default behavior or true to handle it yourself
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageStarted(
        view: WebView,
        url: String?,
        favicon: Bitmap?
    ) {
        super.onPageStarted(view, url, favicon)
        onUrlUpdated(url ?: "")
        if (hideContentUntilLoaded) {
            view.alpha = 0f  // Hide content immediately
        }
    }

    @Suppress("LongMethod")
    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        Timber.d("Page finished loading: $url")
        // Only call callback if no error occurred

        if (!hasErrorOccurred) {
            onPageLoaded()
        }
        hasErrorOccurred = false  // Reset the flag for next page load

        // Additional JavaScript injection after page load
        postLoadJS?.let { data ->
            val modifiedUrl = url?.replace("/?", "?")
            val onPageFinishedAction = {
                // Restore visibility after JS execution
                if (hideContentUntilLoaded) {
                    view.alpha = 1f  // Show content again
                }
            }
            when {
                (modifiedUrl == data.url) -> {
                    // Visibility comes back only in the script's callback, after evaluation, and
                    // the script's result is ignored.
                    view.evaluateJavascript(data.jsScript) { result ->
                        onPageFinishedAction()
                    }
                }

                // Checked only when the URL does not equal data.url and only if postLoadJS is
                // non-null. This branch uses the unmodified url.
                url?.contains("/account/id/") == true -> {
                    view.evaluateJavascript(JSLoader.loadJS(view.context, JSBridge.JS_SETTINGS_FILE_SCRIPT)) { result ->
                        onPageFinishedAction()
                    }
                }

                else -> {
                    // No JS execution needed, still ensure visibility is restored
                    if (hideContentUntilLoaded) {
                        view.alpha = 1f
                    }
                }
            }
        } ?: run {
            // No post-load script, restore visibility right away
            if (hideContentUntilLoaded) {
                view.alpha = 1f
            }
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        // When request or its url is null, this yields the text "null". That text matches no
        // pattern, so the error is still handled.
        val stringUrlRequest = request?.url.toString()
        if (isExcludedUrl(stringUrlRequest)) {
            Timber.i("URL matches excluded pattern: $stringUrlRequest, skipping error handling.")
            return // Skip further error handling if it's an excluded URL
        }

        // Handle the error for non-excluded URLs
        Timber.e("Error loading URL: ${request?.url} ${error?.errorCode} ${error?.description}")
        hasErrorOccurred = true
        onReceivedError(error?.errorCode)
    }

    // Helper function to match URLs with the specified patterns
    private fun isExcludedUrl(url: String): Boolean {
        val regexes = listOf(
            Regex("^https?://static\\..*"),
            Regex("^https?://text\\..*"),
            Regex("^https?://img\\d*+\\.\\w+\\.\\w+.*")
        )
        return regexes.any { it.matches(url) }
    }
}
