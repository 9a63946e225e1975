package com.ixmevel.android.sdk

/** Translations by resource entry name; null where there is none. */
internal interface PhraseTranslations {
    /**
     * A null from any of these makes PhraseResources fall back to the built-in resource.
     */
    fun getQuantityString(key: String, quantity: Int): String?
    fun getQuantityText(key: String, quantity: Int): CharSequence?
    fun getString(key: String): String?
    fun getStringArray(key: String): List<String>?
    fun getText(key: String): CharSequence?
    fun getTextArray(key: String): List<CharSequence>?
}
