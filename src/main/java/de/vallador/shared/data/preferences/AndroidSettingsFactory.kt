/*
 * Opens a named preferences file as encrypted settings, first converting it in place when its
 * stored text does not look encrypted. createObservableSettings reads the raw XML text and asks
 * EncryptionChecker to judge it. It calls migrateToEncryptedSharedPreferences only for plaintext.
 * It then opens the same file with EncryptedSharedPreferences under an AES256-GCM master key and
 * wraps it in SharedPreferencesSettings. The check runs on every call, so a file that is already
 * encrypted or missing goes straight to the open step.
 */
package de.vallador.shared.data.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.russhwolf.settings.ObservableSettings
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import de.vallador.shared.getCoreApplicationContext
import java.io.IOException
import java.security.GeneralSecurityException

fun createObservableSettings(name: String): ObservableSettings {
    val sharedPreferences = SharedPreferencesUtils.readSharedPreferencesFile(getCoreApplicationContext(),name)

    // A missing file gives null and an empty one gives empty text; the checker treats both as
    // encrypted, so neither is migrated.
    if (EncryptionChecker.isEncrypted(sharedPreferences)) {
        println("File $name is encrypted non migration needed")
    }else {
        println("File $name is not encrypted")

        migrateToEncryptedSharedPreferences(name)
    }



    val masterKey = MasterKey.Builder(getCoreApplicationContext())
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    val sharedPrefs: SharedPreferences = EncryptedSharedPreferences.create(
        getCoreApplicationContext(),
        name,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    return SharedPreferencesSettings(sharedPrefs)
}

fun createEncryptedSettings(name: String): Settings {
    // Returns the same object as the observable variant, typed as the narrower Settings.
    return createObservableSettings(name)
}

private fun migrateToEncryptedSharedPreferences(prefName: String) {
    val oldPrefs = getCoreApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE)
    // Takes a snapshot of every entry before any change, so the values survive the removal below.
    val allData = oldPrefs.all


    try {
        val masterKey = MasterKey.Builder(getCoreApplicationContext())
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        val encryptedPrefs = EncryptedSharedPreferences.create(
            getCoreApplicationContext(),
            prefName,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        // The old entries are removed only once encryption is set up, so a failure above keeps
        // them. The encrypted file has the same name, so they go before the encrypted ones are
        // written, and one by one: creating it has just stored its keysets in that file.
        oldPrefs.edit().apply { allData.keys.forEach { remove(it) } }.apply()

        val editor = encryptedPrefs.edit()
        for ((key, value) in allData) {
            // Only these five types are written; any other value, such as a string set, is not
            // carried over.
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
            }
        }
        editor.apply()
    } catch (e: GeneralSecurityException) {

        // Failures are printed, not rethrown, so createObservableSettings still goes on to open
        // the file.
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}
