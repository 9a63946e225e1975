package com.ixmevel.android.sdk

import com.ixmevel.android.sdk.repo.PhraseData
import java.util.Locale

internal class TranslateRepositoryImpl(
    override val version: String,
    private val data: PhraseData,
    override val locale: Locale
) : TranslateRepository {
    /**
     * The unchecked casts trust the element types in the data. A missing key returns null, and a
     * value of the wrong type can throw ClassCastException.
     */
    override fun getArray(key: String) = data.arrays[key] as List<String>?

    override fun getPlural(key: String, quantityName: String) =
        (data.plurals[key] as Map<String, String>?)?.get(quantityName)

    override fun getString(key: String) = data.strings[key] as String?
}
