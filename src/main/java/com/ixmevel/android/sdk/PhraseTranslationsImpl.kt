/*
 * Answers lookups from whatever repository is currently in Phrase.translateRepository, returning
 * null when none is loaded or the key is absent; the text variants convert the result with
 * fromHtml.
 */
package com.ixmevel.android.sdk

import android.icu.text.PluralRules

internal class PhraseTranslationsImpl : PhraseTranslations {
    override fun getQuantityString(key: String, quantity: Int): String? {
        return Phrase.translateRepository?.let {
            // The plural category comes from the ICU rules of the repository's locale; in English,
            // for example, 1 selects "one" and 3 selects "other".
            val pluralsKey = PluralRules.forLocale(it.locale).select(quantity.toDouble())
            it.getPlural(key, pluralsKey)
        }
    }

    override fun getQuantityText(key: String, quantity: Int): CharSequence? =
        getQuantityString(key, quantity)?.fromHtml()

    override fun getString(key: String): String? = Phrase.translateRepository?.getString(key)

    override fun getStringArray(key: String): List<String>? = Phrase.translateRepository?.getArray(key)

    override fun getText(key: String): CharSequence? = getString(key)?.fromHtml()

    override fun getTextArray(key: String): List<CharSequence>? =
        getStringArray(key)?.map { it.fromHtml() }
}
