/*
 * Returns the platform URL read once from the Tray database, which removes the rows it used.
 */
package de.vallador.shared.data.preferences

import de.vallador.shared.getCoreApplicationContext

fun getStoredPlatformUrl(): String {
    val context = getCoreApplicationContext()
    return TrayDataReader(context).getPlatformUrl()
}
