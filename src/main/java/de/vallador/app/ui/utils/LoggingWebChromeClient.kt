/*
 * Sends WebView JavaScript console messages to Timber, prefixed with their line number: errors at
 * error level, every other level at debug.
 */
package de.vallador.app.ui.utils

import android.webkit.ConsoleMessage
import com.google.accompanist.web.AccompanistWebChromeClient
import timber.log.Timber

class LoggingWebChromeClient : AccompanistWebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val msg = "Line ${consoleMessage.lineNumber()}: ${consoleMessage.message()}"
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            Timber.e(msg)
        } else {
            Timber.d(msg)
        }
        // Returning false leaves the message to the default handling as well.
        return false
    }


}
