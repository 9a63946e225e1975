package com.ixmevel.android.sdk

import android.content.Context
import androidx.core.text.HtmlCompat
import java.util.Locale

/**
 * Android never assigns resource id 0, so it marks a missing attribute.
 */
internal const val ANDROID_NO_ID = 0

/** Text with HTML tags becomes styled text; other text stays as it is. */
internal fun String.fromHtml(): CharSequence =
    if ('<' in this) HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY) else this

/**
 * Gives null when the package info cannot be read or has no version name.
 */
internal fun getAppVersion(context: Context): String? =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()

/**
 * The first locale of the configuration is the user's most preferred one.
 */
internal fun Context.getDefaultLocale(): Locale = resources.configuration.locales[0]

/** "de_DE" → "de-DE" */
internal fun String.normalizeLocaleStringForApi(): String = replace('_', '-')
