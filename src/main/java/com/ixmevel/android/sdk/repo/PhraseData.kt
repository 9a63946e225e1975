package com.ixmevel.android.sdk.repo

/**
 * Translations of one locale: strings, plurals (by quantity name) and arrays, each by name.
 */
internal class PhraseData(
    val strings: Map<String, String>,
    val plurals: Map<String, Map<String?, String>>,
    val arrays: Map<String, List<String>>
)
