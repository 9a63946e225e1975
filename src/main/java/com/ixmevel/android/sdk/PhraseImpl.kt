/*
 * Keeps the active translation repository in step with the device locale or a custom locale code.
 * On construction it loads cached translations for the current locale bundle into
 * Phrase.translateRepository and starts listening for locale-change broadcasts. Locale changes go
 * through changeLocale, which reloads from the disk cache and queues a fetch on one background
 * thread. Fetch results are handled on the main thread, where a new version is only recorded in
 * prefs. The loaded repository switches to that version later, when applyPendingUpdate sees that
 * the stored version differs from the loaded one.
 */
package com.ixmevel.android.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.ixmevel.android.sdk.repo.PhraseApi
import com.ixmevel.android.sdk.repo.PhraseApiResult
import com.ixmevel.android.sdk.repo.PhraseDiskCache
import com.ixmevel.android.sdk.repo.PhrasePrefs
import java.io.File
import java.util.concurrent.Executors

internal class PhraseImpl(
    context: Context,
    distribution: String,
    environment: String,
    customLocaleCode: String?
) {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread runs the queued fetches one at a time, in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private val prefs = PhrasePrefs(context)
    /**
     * Both directories are created before the cache is built, and mkdirs leaves a directory that
     * already exists as it is.
     */
    private val diskCache = run {
        val filesDirectory = File(context.filesDir, ".phrase_cache").also { it.mkdirs() }
        val cacheDirectory = File(context.cacheDir, ".phrase_cache").also { it.mkdirs() }
        PhraseDiskCache(environment, distribution, filesDirectory, cacheDirectory)
    }
    private val api = PhraseApi(distribution, environment, diskCache)
    private val appVersion = getAppVersion(context)
    private var customAppVersion: String? = null
    private var timeoutMillis: Int? = null

    /**
     * Starts from the device's default locale plus the optional custom code, and is replaced only
     * through changeLocale.
     */
    internal var localeBundle =
        LocaleBundle(environment, distribution, context.getDefaultLocale(), customLocaleCode)
        private set

    /**
     * The repository is loaded from cache before the receiver is registered, so lookups have
     * cached data before any locale broadcast is handled.
     */
    init {
        loadRepository(localeBundle)
        val filter = IntentFilter().apply { addAction(Intent.ACTION_LOCALE_CHANGED) }
        context.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    PhraseLog.d("Got LOCALE_CHANGED Broadcast")
                    checkLocaleChange(context)
                }
            },
            filter
        )
    }

    /**
     * Compares the version stored in prefs with the version of the loaded repository. For example,
     * stored "5" against loaded "4" reloads from cache and returns true. If no repository is
     * loaded, it reloads unless prefs also has no version.
     */
    fun applyPendingUpdate(): Boolean = localeBundle.let { bundle ->
        if (prefs.getVersion(bundle) == Phrase.translateRepository?.version) {
            PhraseLog.i("No pending updates available for: ${bundle.localeCode}")
            false // no pending update
        } else {
            PhraseLog.i("Loading pending update for: ${bundle.localeCode}")
            loadRepository(bundle)
            true // pending update applied
        }
    }

    /**
     * When the cache has nothing for the bundle, the repository is set to null, so every lookup
     * returns null; a missing stored version becomes an empty string.
     */
    private fun loadRepository(bundle: LocaleBundle) {
        val loaded = diskCache.getOrNull(bundle)
        val action = if (loaded == null) "Reset" else "Set"
        PhraseLog.d("$action TranslationRepository for: ${bundle.logString}")
        Phrase.translateRepository = loaded?.let {
            TranslateRepositoryImpl(prefs.getVersion(bundle).orEmpty(), loaded, bundle.locale)
        }
    }

    internal fun checkLocaleChange(context: Context) {
        val defaultLocale = context.getDefaultLocale()
        PhraseLog.d("Setting default Locale Code: ${defaultLocale.toString().normalizeLocaleStringForApi()}")
        // Only the locale is replaced and the custom code is kept; changeLocale decides whether to
        // reload by comparing localeCode.
        changeLocale(localeBundle.copy(locale = defaultLocale))
    }

    internal fun setAppVersion(version: String) {
        PhraseLog.d("Setting custom Application Version: $version")
        // Read when a queued fetch runs, so it also affects fetches submitted earlier that have
        // not started yet.
        customAppVersion = version
    }

    internal fun setCustomLocaleCode(localeCode: String?) {
        PhraseLog.d("Setting custom Locale Code: $localeCode")
        changeLocale(localeBundle.copy(localeCode = localeCode))
    }

    internal fun setTimeout(milliseconds: Int) {
        PhraseLog.d("Setting Timeout for Translation Fetching: ${milliseconds}ms")
        // Like customAppVersion, read when the fetch actually runs; null leaves the timeout to
        // PhraseApi.
        timeoutMillis = milliseconds
    }

    /**
     * The default lBundle is the bundle current at call time, not at the time the fetch runs.
     */
    internal fun updateTranslations(
        lBundle: LocaleBundle = localeBundle,
        callback: TranslationsSyncCallback? = null
    ) {
        executor.submit {
            val result = api.fetchLocale(
                lBundle = lBundle,
                uniqueID = prefs.uniqueID,
                sdkVersion = "3.10.2",
                lastUpdate = prefs.lastUpdate,
                lastVersion = prefs.getVersion(lBundle),
                appVersion = customAppVersion ?: appVersion,
                timeout = timeoutMillis
            )

            // Prefs writes and callbacks happen on the main thread. Data records the version and
            // update time but does not swap the repository; NotModified reports success with
            // false.
            mainHandler.post {
                when (result) {
                    is PhraseApiResult.Data -> {
                        PhraseLog.d("Store Translations Version ${result.version} for ${lBundle.localeCode}")
                        prefs.setVersion(lBundle, result.version)
                        prefs.setLastUpdate()
                        callback?.onSuccess(true)
                    }

                    is PhraseApiResult.NotModified -> callback?.onSuccess(false)
                    is PhraseApiResult.Error -> callback?.onFailure()
                }
            }
        }
    }

    private fun changeLocale(bundle: LocaleBundle) {
        val hasChanged = localeBundle.localeCode != bundle.localeCode

        // Stored even when the code is unchanged, so other fields such as the locale still update
        // without a reload or fetch.
        localeBundle = bundle
        if (hasChanged) {
            PhraseLog.d("Locale changed: ${bundle.logString}")
            loadRepository(localeBundle)
            updateTranslations(localeBundle)
        } else {
            PhraseLog.d("Used Locale ${bundle.logString} did not change, skipping update")
        }
    }
}
