/*
 * Checks the data the app keeps on the device. Search history, feature toggles and the onboarding
 * flag are each written through use cases from the Koin graph, then read back after restartApp has
 * built a new graph over the stored files. setUp starts the app on the production backend before
 * each test. One test puts an older plain-text search history in place. It shows that start moves
 * it into the encrypted store, and that the plain copy stays while encryption fails.
 */
package de.vallador.shared

import android.content.Context
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.data.preferences.search.SearchPreference
import de.vallador.shared.domain.AddQueryToHistoryUsecase
import de.vallador.shared.domain.ClearOnboardingCache
import de.vallador.shared.domain.EndWizardUsecase
import de.vallador.shared.domain.ExperimentalFeaturesEnabledUsecase
import de.vallador.shared.domain.GetDummyErrorPageStateUseCase
import de.vallador.shared.domain.RemoveQueryFromHistoryUsecase
import de.vallador.shared.domain.SearchHistoryUsecase
import de.vallador.shared.domain.ShouldShowWizardUsecase
import de.vallador.shared.domain.ShowBrandsAsImageUsecase
import de.vallador.shared.domain.ShowScanIconUsecase
import de.vallador.shared.domain.UpdateBrandsAsImageUsecase
import de.vallador.shared.domain.UpdateDummyErrorPageStateUseCase
import de.vallador.shared.domain.UpdateScanIconUsecase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreStandIn
import java.security.Security

/** The jobs kept on the device (encrypted preferences), across a restart of the app. */
@RunWith(RobolectricTestRunner::class)
class LocalStateTest {

    @Before
    fun setUp() = startApp(BackendEnvironment.PRODUCTION)

    @Test
    fun searchHistoryKeepsTheTenNewestDistinctQueries() = runBlocking {
        (1..11).forEach { koin<AddQueryToHistoryUsecase>()("q$it") }
        koin<AddQueryToHistoryUsecase>()("q5")
        restartApp()
        // Eleven queries are added, then q5 again. Ten are kept, newest first. The repeated q5
        // moves to the front instead of appearing twice, and q1, the oldest, is dropped.
        assertEquals(listOf("q5", "q11", "q10", "q9", "q8", "q7", "q6", "q4", "q3", "q2"), koin<SearchHistoryUsecase>()().first())
        koin<RemoveQueryFromHistoryUsecase>()("q11")
        // Removing q11 closes the gap, and the order of the rest is kept.
        assertEquals(listOf("q5", "q10", "q9"), koin<SearchHistoryUsecase>()().first()?.take(3))
        listOf("q5", "q10", "q9", "q8", "q7", "q6", "q4", "q3", "q2").forEach { koin<RemoveQueryFromHistoryUsecase>()(it) }
        // Once every query is removed, the flow gives null, not an empty list.
        assertNull(koin<SearchHistoryUsecase>()().first())
    }

    @Test
    fun plainHistoryOfAnOlderAppIsEncryptedAtStartAndKeptWhileThatFails() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val plain = context.getSharedPreferences("search", Context.MODE_PRIVATE)
        // The plain preferences file "search" holds the history as one string, with queries joined
        // by ';'.
        plain.edit(commit = true) { clear(); putString(SearchPreference.PREF_HISTORY, "pizza roma;sushi") }
        // Without the key store, the start can't encrypt: it fails, and the plain history stays.
        val keyStore = Security.getProvider(AndroidKeyStoreStandIn.NAME)
        // Removing the key store provider means the encrypted preferences cannot be opened at the
        // next start.
        Security.removeProvider(AndroidKeyStoreStandIn.NAME)
        // runCatching covers both the restart and the first read, so the test passes whichever of
        // them throws.
        assertTrue(runCatching { restartApp(); koin<SearchHistoryUsecase>()().first() }.isFailure)
        assertEquals("pizza roma;sushi", plain.getString(SearchPreference.PREF_HISTORY, null))

        // With the provider back, the next start moves the history across. It is read back as two
        // queries and removed from the plain file.
        Security.addProvider(keyStore)
        restartApp()
        assertEquals(listOf("pizza roma", "sushi"), koin<SearchHistoryUsecase>()().first())
        assertFalse(plain.contains(SearchPreference.PREF_HISTORY))
    }

    @Test
    fun featureTogglesPersist() = runBlocking {
        // The defaults: brands are not shown as images, and the scan icon is shown.
        assertFalse(koin<ShowBrandsAsImageUsecase>()().first())
        assertTrue(koin<ShowScanIconUsecase>()().first())
        koin<UpdateBrandsAsImageUsecase>()(true)
        koin<UpdateScanIconUsecase>()(false)
        koin<UpdateDummyErrorPageStateUseCase>()(true)
        restartApp()
        assertTrue(koin<ShowBrandsAsImageUsecase>()().first())
        assertFalse(koin<ShowScanIconUsecase>()().first())
        assertTrue(koin<GetDummyErrorPageStateUseCase>()().first())
        // After these writes, with the app restarted, the experimental features check reports
        // true.
        assertTrue(koin<ExperimentalFeaturesEnabledUsecase>()())
    }

    @Test
    fun onboardingShowsUntilEndedAndAgainAfterItsCacheIsCleared() {
        // A fresh install shows the wizard.
        assertTrue(koin<ShouldShowWizardUsecase>()())
        koin<EndWizardUsecase>()()
        restartApp()
        assertFalse(koin<ShouldShowWizardUsecase>()())
        koin<ClearOnboardingCache>()()
        // Clearing the cache takes effect at once, without a restart.
        assertTrue(koin<ShouldShowWizardUsecase>()())
    }
}
