/*
 * Pulls the raw text out of a preferences XML file so its contents can be checked for encryption
 * without opening it through SharedPreferences.
 */
package de.vallador.shared.data.preferences

import android.content.Context
import android.util.Xml
import java.io.File
import java.io.FileInputStream
import org.xmlpull.v1.XmlPullParser

object SharedPreferencesUtils {

    fun readSharedPreferencesFile(context: Context, prefName: String): String? {
        val file = File(context.applicationInfo.dataDir + "/shared_prefs/$prefName.xml")
        // A null result reaches EncryptionChecker, which counts it as encrypted.
        if (!file.exists()) return null

        val fileInputStream = FileInputStream(file)
        val sb = StringBuilder()
        val xmlParser = Xml.newPullParser()
        xmlParser.setInput(fileInputStream, "UTF-8")
        var eventType = xmlParser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.TEXT) {
                // Text nodes are appended with nothing between them; attribute values are not
                // read.
                sb.append(xmlParser.text)
            }
            eventType = xmlParser.next()
        }
        fileInputStream.close()
        return sb.toString()
    }
}
