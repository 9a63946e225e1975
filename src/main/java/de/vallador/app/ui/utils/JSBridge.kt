/*
 * Passes native values into the page by evaluating calls on a JavaScript object named app in a
 * given WebView, without reading any result. Its constants name script files that other code
 * loads, such as the settings script run by CBWebViewClient.
 */
package de.vallador.app.ui.utils

import android.location.Location
import android.webkit.WebView

import com.google.gson.Gson

import de.vallador.app.ui.utils.model.JsonLocation

import io.github.aakira.napier.Napier

object JSBridge {

    const val JS_HOME_FILE_SCRIPT = "home_handler.js"
    const val JS_CONSENT_FILE_SCRIPT = "consent_handler.js"
    const val JS_SETTINGS_FILE_SCRIPT = "settings_handler.js"
    const val JS_MAP_FILE_SCRIPT = "map_handler.js"

    fun sendGeoLocation(webView: WebView, location: Location?) {
        val jsonLocation = location?.let {
            JsonLocation(
                latitude = it.latitude,
                longitude = it.longitude,
                altitude = it.altitude,
                horizontalAccuracy = it.accuracy.toDouble(),
                speed = it.speed.toDouble()
            )
        }

        // A null location stays null here, so the call becomes app.__return_geolocation(null).
        // Otherwise the JSON object from Gson is inserted as a JavaScript object literal.
        val locationString = jsonLocation?.let {
            Gson().toJson(it)
        }

        Napier.d("Send geolocation $locationString")
        webView.evaluateJavascript("app.__return_geolocation($locationString)", null)
    }

    fun sendGeolocationPermission(webView: WebView, granted: Boolean) {
        // Sent as a quoted string, so the page receives 'always' or 'no', never a boolean.
        val stringValue = if (granted) {
            "always"
        } else {
            "no"
        }
        Napier.d("Send sendGeolocationPermission $stringValue")
        webView.evaluateJavascript(
            "app.__return_geolocation_is_allowed('$stringValue')",
            null
        )
    }

    fun returnPushNotificationsAreEnabled(webView: WebView, enabled: Boolean) {
        Napier.d("Send returnPushNotificationsAreEnabled $enabled")
        // Unlike the permission call, the Boolean is inserted unquoted as true or false.
        webView.evaluateJavascript(
            "app.__return_push_notifications_are_allowed($enabled)",
            null
        )
    }
}
