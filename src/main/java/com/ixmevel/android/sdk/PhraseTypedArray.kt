/*
 * Reads a TypedArray attribute by looking up its resource id through the array's Resources, and
 * falls back to the array's own value when there is no id or the lookup fails.
 */
package com.ixmevel.android.sdk

import android.content.res.TypedArray

object PhraseTypedArray {

    @JvmStatic
    @Throws(RuntimeException::class)
    fun TypedArray.getStringWithPhrase(index: Int): String? {
        // Attributes without a resource reference skip the lookup; runCatching turns a failed
        // lookup into null, so getString(index) supplies the value.
        val phraseValue = getResourceId(index, ANDROID_NO_ID)
            .takeIf { it != ANDROID_NO_ID }
            ?.let {
                runCatching { resources.getString(it) }.getOrNull()
            }
        return phraseValue ?: getString(index)
    }

    @JvmStatic
    @Throws(RuntimeException::class)
    fun TypedArray.getTextArrayWithPhrase(index: Int): Array<CharSequence>? {
        val phraseValue = getResourceId(index, ANDROID_NO_ID)
            .takeIf { it != ANDROID_NO_ID }
            ?.let {
                runCatching { resources.getTextArray(it) }.getOrNull()
            }
        return phraseValue ?: getTextArray(index)
    }

    @JvmStatic
    @Throws(RuntimeException::class)
    fun TypedArray.getTextWithPhrase(index: Int): CharSequence? {
        val phraseValue = getResourceId(index, ANDROID_NO_ID)
            .takeIf { it != ANDROID_NO_ID }
            ?.let {
                runCatching { resources.getText(it) }.getOrNull()
            }
        return phraseValue ?: getText(index)
    }

    /**
     * The overloads with a default read the raw value directly, without the resource-id lookup,
     * and return the default only when that value is null.
     */
    @JvmStatic
    @Throws(RuntimeException::class)
    fun TypedArray.getStringWithPhrase(index: Int, default: String): String {
        return getString(index) ?: default
    }

    @JvmStatic
    @Throws(RuntimeException::class)
    fun TypedArray.getTextWithPhrase(index: Int, default: CharSequence): CharSequence {
        return getText(index) ?: default
    }
}
