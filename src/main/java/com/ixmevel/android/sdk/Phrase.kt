package com.ixmevel.android.sdk

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.PhraseAppCompatDelegate

/**
 * Entry point of the SDK: [setup] once at start, then [updateTranslations]; the fetched translations
 * are served by every context that [wrapContext] hands out.
 */
object Phrase {
    /**
     * This is null until setup. Until then the calls below do nothing, and applyPendingUpdates
     * returns false.
     */
    private var phraseImpl: PhraseImpl? = null

    /** Base address of the translation server, from the app's setting. */
    internal var apiUrl: String = ""
        private set

    /**
     * It is volatile so that a repository set on one thread is seen by readers on other threads.
     */
    @Volatile
    internal var translateRepository: TranslateRepository? = null

    fun setup(context: Context, distribution: String, environment: String, apiUrl: String) {
        // Trailing slashes are cut because PhraseApi appends "/<distribution>/..." itself; a URL
        // ending in "/" would otherwise produce "//".
        this.apiUrl = apiUrl.trimEnd('/')
        // Only the application context is kept, so an activity passed in is not held by this
        // singleton.
        phraseImpl = PhraseImpl(context.applicationContext, distribution, environment, null)
    }

    fun updateTranslations(callback: TranslationsSyncCallback? = null) {
        phraseImpl?.updateTranslations(callback = callback)
    }

    /** Loads translations fetched by [updateTranslations]; returns whether there were any. */
    fun applyPendingUpdates(): Boolean = phraseImpl?.applyPendingUpdate() ?: false

    fun checkLocaleChange(context: Context) {
        phraseImpl?.checkLocaleChange(context)
    }

    fun wrapContext(context: Context): Context = object : ContextWrapper(context) {
        // This is lazy, so the base resources are read on first use rather than when the wrapper
        // is built.
        private val phraseResources by lazy { PhraseResources(context.resources, PhraseTranslationsImpl()) }

        override fun getResources(): Resources = phraseResources
    }

    fun getDelegate(activity: AppCompatActivity, delegate: AppCompatDelegate): AppCompatDelegate =
        PhraseAppCompatDelegate(delegate, activity)
}
