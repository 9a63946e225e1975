/*
 * Holds app-wide preference keys, deep-link URI templates and request header names. The header map
 * is a getter, so it is rebuilt on each read. extractDomain keeps the last two dot labels:
 * "a.shop.example.com" becomes ".example.com", while "localhost" splits into one label and comes
 * back unchanged.
 */
package de.vallador.app.utils

import androidx.compose.ui.unit.dp
import de.vallador.shared.config.Country
import de.vallador.shared.getCBHeaderAppVersionFormat

object Constants {

    const val SP_DEV_MODE = "devmode"
    const val KEY_ENVIRONMENT = "keyEnvironment"
    const val KEY_CUSTOM_API_CONFIG = "keyCustomApiConfig"
    /**
     * The placeholder in braces has the same name as PARAM_CATEGORY_ID.
     */
    const val DEEP_LINK_CATEGORY_URI = "cbenefit://open-category/?categoryId={categoryId}"
    const val PARAM_CATEGORY_ID = "categoryId"
    const val DEEP_LINK_OPEN_NEARBY_URI = "cbenefit://go/nearby"
    const val DEEP_LINK_OPEN_BOOKMARKS_URI = "cbenefit://go/bookmarks"
    const val DEEP_LINK_SEARCH_URI = "cbenefit://search/?query={query}"
    const val PARAM_QUERY = "query"
    const val DEEP_LINK_SETTINGS_ACCOUNT_URI = "cbenefit://go/settings"
    const val JAVA_SCRIPT_HANDLER_NAME = "android_cbg3app_interface"
    const val X_REQUESTED_WITH_KEY = "x-requested-with"
    const val X_REQUESTED_WITH_VALUE = "Android/it.convenzioniaziendali.app"
    const val X_APP_VERSION_WITH_KEY = "x-app-version"

    val BUTTON_HEIGHT = 48.dp

    /**
     * Each read creates a new Country.IT and passes it the requested-with value.
     */
    val configCountry: Country
        get() = Country.IT(X_REQUESTED_WITH_VALUE)


    /**
     * If the version format helper returns null, the version header is sent with an empty string.
     */
    val additionalHeaders: Map<String, String>
        get() = mapOf(
            X_REQUESTED_WITH_KEY to X_REQUESTED_WITH_VALUE.replace("debug", "alpha"),
            X_APP_VERSION_WITH_KEY to "3.0.4 (1655) IT".getCBHeaderAppVersionFormat()
                .orEmpty()
        )

    // Returns the last two dot-separated labels prefixed with ".", or the input unchanged
    @Suppress("MagicNumber")
    fun extractDomain(url: String): String = url.split('.')
        .takeIf { it.size >= 2 }
        ?.takeLast(2)?.joinToString(prefix = ".", separator = ".")
        ?: url
}
