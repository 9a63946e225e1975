/*
 * Serves translated text in place of the app's built-in strings. Each text getter resolves the
 * resource id to its entry name and asks the translations for that name. If the name cannot be
 * resolved or there is no translation, it falls back to the matching superclass getter. The
 * formatting variants format the translated pattern themselves.
 */
package com.ixmevel.android.sdk

import android.content.res.Resources
import androidx.appcompat.widget.SyncedResourcesWrapper

/**
 * The resources that [Phrase.wrapContext] hands out: text resources come from [translations] by
 * their entry name, and from the built-in resources where there is no translation.
 */
internal class PhraseResources(
    baseResources: Resources,
    private val translations: PhraseTranslations
) : SyncedResourcesWrapper(baseResources) {

    /**
     * getResourceEntryName throws for ids it does not know. runCatching turns that into null,
     * which sends every getter below to the built-in resource.
     */
    private fun key(id: Int): String? = runCatching { getResourceEntryName(id) }.getOrNull()

    override fun getString(id: Int): String =
        key(id)?.let { translations.getString(it) } ?: super.getString(id)

    /**
     * A translated pattern is formatted with the configuration's first locale; for example, "%1$d
     * items" with 3 gives "3 items". Without a translation, the arguments go to the built-in
     * getter instead.
     */
    override fun getString(id: Int, vararg formatArgs: Any?): String =
        key(id)?.let { translations.getString(it) }?.format(configuration.locales[0], *formatArgs)
            ?: super.getString(id, *formatArgs)

    override fun getText(id: Int): CharSequence =
        key(id)?.let { translations.getText(it) } ?: super.getText(id)

    override fun getText(id: Int, def: CharSequence?): CharSequence =
        key(id)?.let { translations.getText(it) } ?: super.getText(id, def)

    override fun getQuantityString(id: Int, quantity: Int): String =
        key(id)?.let { translations.getQuantityString(it, quantity) } ?: super.getQuantityString(id, quantity)

    override fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any?): String =
        key(id)?.let { translations.getQuantityString(it, quantity) }?.format(configuration.locales[0], *formatArgs)
            ?: super.getQuantityString(id, quantity, *formatArgs)

    override fun getQuantityText(id: Int, quantity: Int): CharSequence =
        key(id)?.let { translations.getQuantityText(it, quantity) } ?: super.getQuantityText(id, quantity)

    /**
     * A translated list is copied into a new array on each call, so callers may change the
     * returned array.
     */
    override fun getStringArray(id: Int): Array<String> =
        key(id)?.let { translations.getStringArray(it) }?.toTypedArray() ?: super.getStringArray(id)

    override fun getTextArray(id: Int): Array<CharSequence?> =
        key(id)?.let { translations.getTextArray(it) }?.toTypedArray() ?: super.getTextArray(id)
}
