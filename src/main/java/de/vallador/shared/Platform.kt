/*
 * Describes the running device as "Android" followed by its SDK level.
 */
package de.vallador.shared

import android.os.Build

class Platform {
    val platform: String = "Android ${Build.VERSION.SDK_INT}"
}
