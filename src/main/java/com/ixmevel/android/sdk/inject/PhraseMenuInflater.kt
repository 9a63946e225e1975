/*
 * Reinflates nothing itself. It lets the base inflater build the menu, then reads the same menu
 * XML a second time and overwrites each item's title with text from the given context's resources.
 */
package com.ixmevel.android.sdk.inject

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import com.ixmevel.android.sdk.ANDROID_NO_ID
import org.xmlpull.v1.XmlPullParser

/**
 * Inflates with [baseInflater], then sets each item's title again through the resources of
 * [context], so translations replace the built-in titles.
 */
internal class PhraseMenuInflater(
    private val context: Context,
    private val baseInflater: MenuInflater
) : MenuInflater(context) {

    override fun inflate(menuRes: Int, menu: Menu) {
        // Must run before the parse below, because findItem can only find items that this call has
        // already added.
        baseInflater.inflate(menuRes, menu)
        context.resources.getXml(menuRes).use { parser ->
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG || parser.name != "item") continue
                // Returns the default ANDROID_NO_ID (0) when the attribute is missing or is not a
                // resource reference, such as a literal title="Save". Such items keep their
                // inflated title.
                val id = parser.getAttributeResourceValue(ANDROID_NS, "id", ANDROID_NO_ID)
                val title = parser.getAttributeResourceValue(ANDROID_NS, "title", ANDROID_NO_ID)
                if (id != ANDROID_NO_ID && title != ANDROID_NO_ID) {
                    // An id that no item in the menu carries yields null and is skipped.
                    menu.findItem(id)?.title = context.resources.getText(title)
                }
            }
        }
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}
