/*
 * Keeps the search history as one string joined by semicolons in the "search" settings store.
 * Setting a null list deletes the key rather than saving an empty string.
 */
package de.vallador.shared.data.preferences.search

import de.vallador.shared.data.preferences.createObservableSettings

class SearchPreference {

    companion object {
        const val PREF_HISTORY = "keyHistory"
    }

    private val preferences = createObservableSettings("search")

    /**
     * A stored query that contains ';' is read back as several separate entries.
     */
    fun getHistory() = preferences.getStringOrNull(PREF_HISTORY)?.split(";")

    fun setHistory(value: List<String>?) {
        if (value != null) {
            preferences.putString(PREF_HISTORY, value.joinToString(";"))
        } else {
            preferences.remove(PREF_HISTORY)
        }
    }
}
