/*
 * Reads a named asset file fully as text and closes the stream afterwards.
 */
package de.vallador.app.utils

import android.content.Context

object JSLoader {

    fun loadJS(context: Context, fileName: String): String {
        return context.assets.open(fileName).bufferedReader().use { it.readText() }
    }

}
