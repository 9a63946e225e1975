package com.ixmevel.android.sdk

import java.util.Locale

/**
 * What translations are fetched and cached for: a custom locale code, when set, wins over the
 * locale's own code.
 */
internal class LocaleBundle(
    val environment: String,
    val distribution: String,
    val locale: Locale,
    private val customLocaleCode: String?
) {
    /**
     * This is recomputed on every read. For example, Locale "de_DE" gives "de-DE", while a custom
     * code is used exactly as given.
     */
    val localeCode: String get() = customLocaleCode ?: locale.toString().normalizeLocaleStringForApi()

    val logString: String get() = "$localeCode ($distribution, $environment)"

    /**
     * Passing localeCode = null drops the custom code, so localeCode falls back to the locale's
     * own code.
     */
    fun copy(locale: Locale = this.locale, localeCode: String? = customLocaleCode) =
        LocaleBundle(environment, distribution, locale, localeCode)
}
