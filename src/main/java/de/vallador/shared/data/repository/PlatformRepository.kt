/*
 * Fetches platform categories, design, texts, SAML redirect status and platform info through
 * PlatformApi, and keeps the design and SAML flag both in UserPreference and in two state flows
 * for observers. A single non-reentrant Mutex serializes the API requests. getPlatformDesign can
 * call getPlatformInfo while it already holds that lock, so getPlatformInfo checks isLocked before
 * it locks. Design colors are reduced to "#RRGGBB" strings, with white as the fallback.
 */
package de.vallador.shared.data.repository

import de.vallador.shared.data.network.PlatformApi
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.network.login.PlatformText
import de.vallador.shared.data.network.platform.PlatformCategoryDTO
import de.vallador.shared.data.network.platform.PlatformDesignDTO
import de.vallador.shared.data.network.platform.PlatformInfo
import de.vallador.shared.data.preferences.user.UserPreference
import de.vallador.shared.ui.main.PlatformDesign
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PlatformRepository(
    private val platformApi: PlatformApi,
    private val userPreference: UserPreference
) {

    /**
     * Shared by every request method here; a coroutine that locks it twice would suspend forever.
     */
    private val mutex = Mutex()

    val platformDesignFlow = MutableStateFlow<PlatformDesign?>(null)
    val platformUseSamlFlow = MutableStateFlow<Boolean?>(null)

    /**
     * Seeds the flows from the stored values, so observers see the last saved design and SAML flag
     * before any request runs.
     */
    init {
        platformDesignFlow.value = userPreference.platformDesign
        platformUseSamlFlow.value = userPreference.isSamlPlatform
    }

    suspend fun requestGetPlatformCategories(): List<PlatformCategoryDTO> {
        mutex.withLock {
            val categories = platformApi.getPlatformCategories()
            // Categories with a null name are dropped.
            return categories.filter { it.name != null }
        }
    }

    suspend fun getPlatformDesign(): PlatformDesignDTO? {
        mutex.withLock {
            val shortName = userPreference.platformData?.shortName
            // Without a stored shortName, platform info is fetched first; its return value is
            // ignored, but it rewrites userPreference.platformData, and this happens while the
            // lock is held.
            if (shortName.isNullOrEmpty()) getPlatformInfo()

            val design = platformApi.requestPlatformDesign()
            // When the response or its design is null, the stored design and the flow are cleared,
            // yet the DTO is still returned.
            if (design?.design == null) {
                clearSelectedPlatform()
            } else {
                // Each color is looked up by id in the general list; a missing id gives null, and
                // a present value is normalized.
                val platformDesign = PlatformDesign(
                    nrCbg3_1 = design.design.colors.general.firstOrNull { it.id == "nrCbg3_1" }?.value?.let { normalizeColorString(it) },
                    nrCbg3_2 = design.design.colors.general.firstOrNull { it.id == "nrCbg3_2" }?.value?.let { normalizeColorString(it) },
                    nrCbg3_3 = design.design.colors.general.firstOrNull { it.id == "nrCbg3_3" }?.value?.let { normalizeColorString(it) },
                    nrCbg3_4 = design.design.colors.general.firstOrNull { it.id == "nrCbg3_4" }?.value?.let { normalizeColorString(it) },
                    headerMobileBackgroundColor = design.design.headerMobile.backgroundColor?.let { normalizeColorString(it) },
                    headerMobileLogoAsset = design.design.headerMobile.logoAsset
                )
                userPreference.platformDesign = platformDesign
                platformDesignFlow.value = platformDesign
            }
            return design
        }
    }

    suspend fun getPlatformTexts(): Map<String, PlatformText>? {
        mutex.withLock {
            return platformApi.requestPlatformTexts()
        }
    }

    fun clearSelectedPlatform() {
        userPreference.platformDesign = null
        platformDesignFlow.value = null
    }

    fun clearSamlData() {
        userPreference.isSamlPlatform = null
        platformUseSamlFlow.value = null
    }

    suspend fun checkPlatformForUsageOfSaml(platform: PlatformData) {
        // Only the API call runs under the lock; the flow and preference are updated after it is
        // released.
        val result = mutex.withLock {
            platformApi.checkRedirect(platform)
        }
        platformUseSamlFlow.value = result
        userPreference.isSamlPlatform = result
    }

    suspend fun getPlatformInfo(): PlatformInfo? {
        // With no stored URL, null is returned and no request is made.
        val platformUrl = userPreference.platformData?.url ?: ""
        if (platformUrl.isNotEmpty()) {
            return getPlatformInfo(platformUrl)
        }
        return null
    }

    suspend fun getPlatformInfo(platformUrl: String): PlatformInfo? {
        // When the mutex is already held (e.g. called from getPlatformDesign), request without locking again
        val platformInfo = if (mutex.isLocked) {
            platformApi.requestPlatformInfo(platformUrl)
        } else {
            mutex.withLock {
                platformApi.requestPlatformInfo(platformUrl)
            }
        }

        // copy runs only when platformData exists, so a null platformData stays null. A null
        // platformInfo clears shortName, sets showDisclaimer to true and empties languages.
        val data = userPreference.platformData?.copy(
            shortName = platformInfo?.shortName,
            showDisclaimer = platformInfo?.showDisclaimer ?: true,
            languages = platformInfo?.languages ?: emptyList()
        )
        userPreference.platformData = data

        return platformInfo
    }

    /**
     * Example: "#abc" becomes "abc", expands to "aabbcc" and returns "#aabbcc"; "null", "" or
     * "12345" return "#FFFFFF".
     */
    private fun normalizeColorString(colorString: String): String {
        // Define the fallback color
        val fallbackColor = "#FFFFFF"

        // If colorString is "NULL" (case insensitive) or an empty string, return fallback
        if (colorString.equals("NULL", ignoreCase = true) || colorString.isEmpty()) {
            return fallbackColor
        }

        // Remove leading '#' if present
        var cleanColor = colorString.trimStart('#')

        // If the color is in 3-character format (shorthand), expand it to 6 characters
        if (cleanColor.length == 3) {
            // trimStart removes every leading '#', so "##abc" also expands here.
            cleanColor = cleanColor.map { "$it$it" }.joinToString("")
        }

        // Ensure the color is now valid as a 6-character hex string
        if (cleanColor.length == 6 && isValidColorString(cleanColor)) {
            return "#$cleanColor"
        }

        // If the color string isn't valid, return fallback
        return fallbackColor
    }

    /**
     * Callers pass a string with the '#' already stripped, so the optional '#' in the pattern
     * never matches anything there.
     */
    private fun isValidColorString(input: String): Boolean {
        // Regular expression to match a valid 6-character hex color string, with optional '#' at the start
        val hexColorRegex = "^#?[0-9A-Fa-f]{6}$".toRegex()
        return input.matches(hexColorRegex)
    }
}
