package com.ixmevel.android.sdk

/**
 * This is public because apps pass it to Phrase.updateTranslations.
 */
interface TranslationsSyncCallback {
    /** [translationsUpdated] is false when the server had nothing newer. */
    fun onSuccess(translationsUpdated: Boolean)

    /**
     * After this, startup code such as MainApplication simply carries on.
     */
    fun onFailure()
}
