/*
 * Keeps three things in one private preferences file: the last fetched version per environment,
 * distribution and locale code, an installation id, and the time of the last successful update.
 * Writes use apply, so they are saved asynchronously.
 */
package com.ixmevel.android.sdk.repo

import android.content.Context
import com.ixmevel.android.sdk.LocaleBundle
import java.util.UUID

internal class PhrasePrefs(context: Context) {
    private val prefs = context.getSharedPreferences("phrase_prefs", Context.MODE_PRIVATE)

    /**
     * Example: environment production, distribution app and locale code de-DE give
     * version_production_app_de-DE.
     */
    private fun versionKey(bundle: LocaleBundle) =
        "version_${bundle.environment}_${bundle.distribution}_${bundle.localeCode}"

    fun getVersion(bundle: LocaleBundle): String? = prefs.getString(versionKey(bundle), null)

    fun setVersion(bundle: LocaleBundle, version: String) {
        prefs.edit().putString(versionKey(bundle), version).apply()
    }

    /** A random id of this installation, created on first use. */
    val uniqueID: String
        get() = prefs.getString(KEY_UNIQUE_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_UNIQUE_ID, it).apply() }

    /** Seconds since the epoch of the last successful update, 0 before the first. */
    val lastUpdate: Long get() = prefs.getLong(KEY_LAST_UPDATE, 0)

    fun setLastUpdate() {
        // Stored in whole seconds; for example, 1700000000123 ms becomes 1700000000.
        prefs.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis() / 1000).apply()
    }

    private companion object {
        const val KEY_UNIQUE_ID = "unique_id"
        const val KEY_LAST_UPDATE = "last_update"
    }
}
