/*
 * Reads the platform domain and subdomain left in the Tray SQLite database, removes those two
 * rows, and joins them into an HTTPS URL. getPlatformUrl scans every row of the TrayPreferences
 * table and keeps the last value seen for each key. It then deletes both keys, so a second call
 * finds nothing. A missing database or an SQLite error yields an empty string.
 */
package de.vallador.shared.data.preferences

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log

class TrayDataReader(private val context: Context) {

    companion object {
        private const val TAG = "TrayDataReader"
        private const val DATABASE_NAME = "tray.db"
        private const val TABLE_NAME = "TrayPreferences"
    }

    fun getPlatformUrl(): String {
        var platformUrl = ""
        var dbSubDomain = ""
        var dbDomainUrl = ""
        var db: SQLiteDatabase? = null

        try {
            val dbFile = context.getDatabasePath(DATABASE_NAME)
            if (!dbFile.exists()) {
                return platformUrl
            }

            // The database is opened writable because the rows are deleted after reading.
            db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
            val cursor = db.query(TABLE_NAME, null, null, null, null, null, null)

            while (cursor.moveToNext()) {
                val keyIndex = cursor.getColumnIndexOrThrow("KEY")
                val valueIndex = cursor.getColumnIndexOrThrow("VALUE")
                val key = cursor.getString(keyIndex)
                val value = cursor.getString(valueIndex)

                Log.d(TAG, "Key: $key, Value: $value")

                // Rows with other keys are only logged.
                if (key == "platform:domain") {
                    dbDomainUrl = value
                } else if (key == "platform:subdomain") {
                    dbSubDomain = value
                }
            }

            // Delete these entries after reading them
            db.delete(
                TABLE_NAME,
                "KEY = ? OR KEY = ?",
                arrayOf("platform:domain", "platform:subdomain")
            )

            cursor.close()
        } catch (e: SQLiteException) {
            Log.e(TAG, "Error reading Tray database", e)
        } finally {
            db?.close()
        }

        // Construct the platform URL
        platformUrl = if (dbSubDomain.isNotEmpty()) {
            "https://$dbSubDomain.$dbDomainUrl"
        } else {
            ""
        }

        return platformUrl
    }
}
