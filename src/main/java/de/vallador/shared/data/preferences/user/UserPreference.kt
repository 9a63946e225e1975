/*
 * Stores tokens, platform details, the cookie and consent state in the encrypted "user_encrypted"
 * settings store, with one key per property. Most setters delete their key on null, so the
 * matching getter returns null afterwards. PlatformData and PlatformDesign are saved as kotlinx
 * JSON strings, so what is already stored must still decode into the current classes.
 */
package de.vallador.shared.data.preferences.user

import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.preferences.createEncryptedSettings
import de.vallador.shared.ui.main.PlatformDesign
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class UserPreference {

    companion object {
        const val PREF_LOGIN_TOKEN = "userContext:loginToken"
        const val PREF_REFRESH_TOKEN = "refreshTokenKey"
        const val PREF_PLATFORM_DESIGN = "platformDesign"
        const val PREF_PLATFORM_DATA = "platformData"
        const val PREF_PLATFORM_IS_SAML = "platformIsSaml"
        const val PREF_COOKIE = "userCookie"
        const val PREF_CONSENT = "consent"
        const val PREF_LAST_COOKIE_CHECK = "lastCookieCheck"
    }

    private val preferences = createEncryptedSettings("user_encrypted")

    var loginToken
        get() = preferences.getStringOrNull(PREF_LOGIN_TOKEN)
        set(value) {
            if (value != null) {
                preferences.putString(PREF_LOGIN_TOKEN, value)
            } else {
                preferences.remove(PREF_LOGIN_TOKEN)
            }
        }

    var refreshToken
        get() = preferences.getStringOrNull(PREF_REFRESH_TOKEN)
        set(value) {
            if (value != null) {
                preferences.putString(PREF_REFRESH_TOKEN, value)
            } else {
                preferences.remove(PREF_REFRESH_TOKEN)
            }
        }

    var platformData
        get() = preferences.getStringOrNull(PREF_PLATFORM_DATA)?.let { Json.decodeFromString<PlatformData>(it) }
        set(value) {
            if (value != null) {
                preferences.putString(PREF_PLATFORM_DATA, Json.encodeToString(value))
            } else {
                preferences.remove(PREF_PLATFORM_DATA)
            }
        }

    var platformDesign
        get() = preferences.getStringOrNull(PREF_PLATFORM_DESIGN)?.let { Json.decodeFromString<PlatformDesign>(it) }
        set(value) {
            if (value != null) {
                preferences.putString(PREF_PLATFORM_DESIGN, Json.encodeToString(value))
            } else {
                preferences.remove(PREF_PLATFORM_DESIGN)
            }
        }

    /**
     * The property is declared nullable, but the getter falls back to false, so it never returns
     * null. After a null is assigned, the next read gives false.
     */
    var isSamlPlatform: Boolean?
        get() = preferences.getBoolean(PREF_PLATFORM_IS_SAML, false)
        set(value) {
            if (value != null) {
                preferences.putBoolean(PREF_PLATFORM_IS_SAML, value)
            } else {
                preferences.remove(PREF_PLATFORM_IS_SAML)
            }
        }

    var cookie
        get() = preferences.getStringOrNull(PREF_COOKIE)
        set(value) {
            if (value != null) {
                preferences.putString(PREF_COOKIE, value)
            } else {
                preferences.remove(PREF_COOKIE)
            }
        }

    /**
     * getBooleanOrNull returns null when the key is missing, which keeps an unset value distinct
     * from an explicit false.
     */
    var consent
        get() = preferences.getBooleanOrNull(PREF_CONSENT)
        set(value) {
            if (value != null) {
                preferences.putBoolean(PREF_CONSENT, value)
            } else {
                preferences.remove(PREF_CONSENT)
            }
        }

    /**
     * This is a non-null Long that reads 0 when never written. Unlike the other properties, it
     * offers no way to remove its key.
     */
    var lastCookieCheck
        get() = preferences.getLong(PREF_LAST_COOKIE_CHECK, 0L)
        set(value) {
            preferences.putLong(PREF_LAST_COOKIE_CHECK, value)
        }
}
