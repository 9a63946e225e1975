package com.ixmevel.android.sdk.repo

/**
 * Translations of one locale: strings by name (String), plurals by name (Map of quantity name to
 * String) and arrays by name (List of String).
 */
internal class PhraseData(
    val strings: Map<String, Any?>,
    val plurals: Map<String, Any?>,
    val arrays: Map<String, Any?>
)
