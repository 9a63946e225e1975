package com.ixmevel.android.sdk.repo

import android.util.Xml
import com.ixmevel.android.sdk.LocaleBundle
import com.ixmevel.android.sdk.PhraseLog
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.InputStream

/**
 * Keeps the translations of each locale as the server sent them, an Android strings XML with
 * string, plurals and string-array entries. Downloads go to [cacheDir] first and replace the
 * stored file in [filesDir] once complete.
 */
internal class PhraseDiskCache(
    private val environment: String,
    private val distribution: String,
    private val filesDir: File,
    private val cacheDir: File
) {
    /**
     * There is one file per environment, distribution and locale code, for example
     * "production_main_de-DE.xml", with the same name in both directories.
     */
    private fun fileName(bundle: LocaleBundle) = "${environment}_${distribution}_${bundle.localeCode}.xml"

    fun put(bundle: LocaleBundle, input: InputStream) {
        val download = File(cacheDir, fileName(bundle))
        // The download is written in full to cacheDir first, so an interrupted download never
        // replaces the stored file.
        download.outputStream().use { input.copyTo(it) }
        val stored = File(filesDir, fileName(bundle))
        // If the rename fails, the file is copied over the stored one and the download is deleted.
        if (!download.renameTo(stored)) {
            download.copyTo(stored, overwrite = true)
            download.delete()
        }
    }

    fun getOrNull(bundle: LocaleBundle): PhraseData? {
        // No file means no translations have been fetched for this bundle yet.
        val file = File(filesDir, fileName(bundle)).takeIf { it.exists() } ?: return null
        // A file that cannot be read or parsed is logged and also gives null.
        return runCatching { file.inputStream().use { parseStringsXml(it) } }
            .onFailure { PhraseLog.e("Could not read cached translations of ${bundle.logString}", it) }
            .getOrNull()
    }
}

private fun parseStringsXml(input: InputStream): PhraseData {
    val strings = mutableMapOf<String, String>()
    val plurals = mutableMapOf<String, Map<String?, String>>()
    val arrays = mutableMapOf<String, List<String>>()
    val parser = Xml.newPullParser().apply { setInput(input, "UTF-8") }
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
        if (parser.eventType != XmlPullParser.START_TAG) continue
        // Elements without a name attribute, such as the resources root, are skipped.
        val name = parser.getAttributeValue(null, "name") ?: continue
        // Other element names are ignored. A later entry with the same name replaces an earlier
        // one.
        when (parser.name) {
            "string" -> strings[name] = parser.readValue()
            "plurals" -> plurals[name] = parser.readItems().associate { it }
            "string-array" -> arrays[name] = parser.readItems().map { it.second }
        }
    }
    return PhraseData(strings, plurals, arrays)
}

/** The items of the current element, as (quantity attribute, value). */
private fun XmlPullParser.readItems(): List<Pair<String?, String>> {
    val items = mutableListOf<Pair<String?, String>>()
    val outer = depth
    // Loops until the end tag at the starting depth, so end tags of nested items do not stop it
    // early.
    while (next() != XmlPullParser.END_TAG || depth > outer) {
        if (eventType == XmlPullParser.START_TAG && name == "item") {
            // For string-array items the quantity is null. In plurals it keys the map, and for a
            // repeated quantity the last item wins.
            items += getAttributeValue(null, "quantity") to readValue()
        }
    }
    return items
}

/** The element's text (HTML inside is written escaped or as CDATA), with Android's escapes undone. */
private fun XmlPullParser.readValue(): String =
    Regex("""\\(.)""").replace(nextText().trim().removeSurrounding("\"")) {
        // For example, the raw text "Don\'t\nstop" becomes Don't, then a newline, then stop. The
        // quotes are removed only when they are at both ends, and a backslash before any other
        // character keeps that character.
        when (val c = it.groupValues[1]) {
            "n" -> "\n"
            "t" -> "\t"
            else -> c
        }
    }
