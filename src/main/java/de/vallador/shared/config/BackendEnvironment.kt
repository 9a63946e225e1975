/*
 * Lists the backend targets. getByKey matches the key exactly and falls back to PRODUCTION for
 * null or unknown keys such as "staging".
 */
package de.vallador.shared.config

enum class BackendEnvironment(val key: String) {

    PRODUCTION("Production"),

    STAGING("Staging");

    companion object {
        fun getByKey(key: String?): BackendEnvironment {
            return BackendEnvironment.entries.find { it.key == key } ?: PRODUCTION
        }
    }
}
