/*
 * Bridges a WebView page to the app: each @JavascriptInterface method here can be called from the
 * page's JavaScript, and most either just log or hand off to a callback supplied by the hosting
 * screen. Map and notification callbacks are posted to the main looper, while consent, browser and
 * location callbacks run on the thread that made the bridge call. Geolocation requests check the
 * app's location permissions first and route to either the permission callback or the location
 * callback.
 */
package de.vallador.app.ui.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.core.app.ActivityCompat
import io.github.aakira.napier.Napier
import timber.log.Timber

/**
 * Every callback except openUrlInExternalBrowser defaults to an empty lambda, so a host wires up
 * only the ones it needs.
 */
class WebsiteInterface(
    val context: Context,
    val openUrlInExternalBrowser: (String?) -> Unit,
    val requestLocation: () -> Unit = {},
    val requestGeolocationPermission: () -> Unit = {},
    val onConsentApproved: () -> Unit = {},
    val onConsentDenied: () -> Unit = {},
    val checkNotificationsEnabled: () -> Unit = {},
    val onShowMap: () -> Unit = {},
    val onResetMap: () -> Unit = {}
) {
    @JavascriptInterface
    fun platformSelected(platformDomain: String?) {
    }

    @JavascriptInterface
    fun startQrCodeScanner() {
        Timber.d("startQrCodeScanner")
    }

    @JavascriptInterface
    fun showMap() {
        Timber.d("showMap")
        // Bridge calls arrive on a WebView worker thread, so the callback is posted to run on the
        // main thread instead.
        Handler(Looper.getMainLooper()).post {
            onShowMap()
        }
    }

    @JavascriptInterface
    fun resetMap() {
        Napier.d("resetMap")
        Handler(Looper.getMainLooper()).post {
            onResetMap()
        }
    }

    @JavascriptInterface
    fun loginStatusChanged(userHash: String?, loginToken: String?) {
        // Approval needs both values to be non-null; for example, a hash with a null token goes to
        // onConsentDenied.
        if (userHash != null && loginToken != null) {
            onConsentApproved()
        } else {
            onConsentDenied()
        }
    }

    @JavascriptInterface
    fun localeChanged(locale: String) {
        Timber.d("localeChanged")
    }

    @JavascriptInterface
    fun userDataChanged() {
        Timber.d("userDataChanged")
    }

    @JavascriptInterface
    fun openURLInBrowser(url: String?) {
        Timber.d("openURLInBrowser")
        openUrlInExternalBrowser(url)
    }

    @JavascriptInterface
    fun setNotificationTypeEnabled(typeName: String?, isEnabled: Boolean) {
        Timber.d("setNotificationTypeEnabled")
    }

    @JavascriptInterface
    fun checkIfPushNotificationsAreAllowed(): Boolean {
        Timber.d("checkIfPushNotificationsAreAllowed")
        // The check runs later on the main thread, and true is returned at once, whatever its
        // outcome.
        Handler(Looper.getMainLooper()).post {
            checkNotificationsEnabled()
        }
        return true
    }

    @JavascriptInterface
    fun requestPushNotificationPermission(): Boolean {
        Timber.d("requestPushNotificationPermission")
        return true
    }

    @JavascriptInterface
    fun closeModalScreen() {
        Timber.d("closeModalScreen")
    }

    @JavascriptInterface
    fun requestGeolocation() {
        Timber.d("requestGeolocation")
        val fineLocationDenied = ActivityCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
        val coarseLocationDenied = ActivityCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
        // Ask for permission only when neither fine nor coarse location is granted
        if (fineLocationDenied && coarseLocationDenied) {
            requestGeolocationPermission()
        } else {
            // Reached when at least one permission is granted, for example coarse granted and fine
            // denied.
            requestLocation()
        }
    }

    @JavascriptInterface
    fun requestGeolocationPermisson() {
        Timber.d("requestGeolocationPermisson")
        requestGeolocationPermission()
    }
}
