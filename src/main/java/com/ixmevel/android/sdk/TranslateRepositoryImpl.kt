/*
 * Serves lookups straight from the PhraseData maps; plurals are looked up first by key and then by
 * quantity name, and a miss at either level yields null.
 */
package com.ixmevel.android.sdk

import com.ixmevel.android.sdk.repo.PhraseData
import java.util.Locale

internal class TranslateRepositoryImpl(
    override val version: String,
    private val data: PhraseData,
    override val locale: Locale
) : TranslateRepository {
    /** A missing key returns null. */
    override fun getArray(key: String) = data.arrays[key]

    override fun getPlural(key: String, quantityName: String) =
        data.plurals[key]?.get(quantityName)

    override fun getString(key: String) = data.strings[key]
}
