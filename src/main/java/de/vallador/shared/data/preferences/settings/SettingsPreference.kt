/*
 * Holds three nullable Boolean flags in the observable "settings" store. Assigning null deletes a
 * key, so its getter returns null until a value is set again. Only the dummy error-page flag is
 * also exposed as a flow, which emits false while its key is absent.
 */
package de.vallador.shared.data.preferences.settings

import com.russhwolf.settings.coroutines.getBooleanFlow
import de.vallador.shared.data.preferences.createObservableSettings

class SettingsPreference {

    companion object {
        const val PREF_BRAND_LOGOS = "keyBrandLogos"
        const val PREF_SCAN_ICON = "keyScanIcon"
        const val PREF_DUMMY_ERROR_PAGE_STATE = "keyDummyErrorPageState"
    }

    private val preferences = createObservableSettings("settings")

    /**
     * The type is inferred as Boolean? from getBooleanOrNull, so null means the flag was never set
     * or was cleared, not false.
     */
    var showBrandsAsImage
        get() = preferences.getBooleanOrNull(PREF_BRAND_LOGOS)
        set(value) {
            if (value != null) {
                preferences.putBoolean(PREF_BRAND_LOGOS, value)
            } else {
                preferences.remove(PREF_BRAND_LOGOS)
            }
        }

    var showScanIcon
        get() = preferences.getBooleanOrNull(PREF_SCAN_ICON)
        set(value) {
            if (value != null) {
                preferences.putBoolean(PREF_SCAN_ICON, value)
            } else {
                preferences.remove(PREF_SCAN_ICON)
            }
        }

    var dummyErrorPageState
        get() = preferences.getBooleanOrNull(PREF_DUMMY_ERROR_PAGE_STATE)
        set(value) {
            if (value != null) {
                preferences.putBoolean(PREF_DUMMY_ERROR_PAGE_STATE, value)
            } else {
                preferences.remove(PREF_DUMMY_ERROR_PAGE_STATE)
            }
        }

    /**
     * The flow is created once from the observable store, so it reflects later writes and removals
     * made through dummyErrorPageState.
     */
    val dummyErrorPageStateFlow = preferences.getBooleanFlow(PREF_DUMMY_ERROR_PAGE_STATE, false)
}
