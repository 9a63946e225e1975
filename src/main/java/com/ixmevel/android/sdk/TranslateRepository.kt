/*
 * Translations of one locale by key: strings, arrays, and plurals by quantity name.
 */
package com.ixmevel.android.sdk

import java.util.Locale

internal interface TranslateRepository {
    val version: String
    val locale: Locale

    fun getString(key: String): String?
    fun getArray(key: String): List<String>?
    fun getPlural(key: String, quantityName: String): String?
}
