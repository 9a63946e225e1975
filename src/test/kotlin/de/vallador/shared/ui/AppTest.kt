package de.vallador.shared.ui

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import de.vallador.app.MainApplication
import de.vallador.app.utils.Constants
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.data.network.login.PlatformData
import de.vallador.shared.data.preferences.onboarding.OnboardingPreference
import de.vallador.shared.domain.AuthorizationUsecase
import de.vallador.shared.domain.SearchPlatformUsecase
import de.vallador.shared.domain.SelectPlatformUsecase
import de.vallador.shared.ui.base.BaseViewModel
import de.vallador.shared.ui.base.ViewSideEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import stubs.keystore.AndroidKeyStoreStandIn
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the app's own Koin graph (MainApplication) against the backend stand-in; view models come
 * from Koin as the screens get them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Started anew for each test and closed in stopApp.
     */
    lateinit var backend: BackendStandIn
    /**
     * Main.immediate runs collectors on the main looper; SupervisorJob keeps one failed child from
     * cancelling the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Holds the view models so clear() runs their onCleared after the test.
     */
    private val viewModels = ViewModelStore()

    val app: MainApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startApp() {
        // Installed before the start, because the encrypted preferences need the key store.
        AndroidKeyStoreStandIn.install()
        backend = BackendStandIn.start()
        app.getSharedPreferences(Constants.SP_DEV_MODE, Context.MODE_PRIVATE).edit()
            .putString(Constants.KEY_CUSTOM_API_CONFIG, Gson().toJson(UrlsConfig(backend.apiUrl, backend.platformDomain)))
            .commit()
        restartApp()
    }

    @After
    fun stopApp() {
        // Stops effect collectors and pending calls before the view models are cleared.
        scope.cancel()
        viewModels.clear()
        // If start() threw, backend was never set.
        if (::backend.isInitialized) backend.close()
    }

    /** Builds the Koin graph again from the stored settings, as a new app start does. */
    fun restartApp() = app.onCreate()

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** The view model as the screens resolve it; cleared after the test. */
    inline fun <reified T : androidx.lifecycle.ViewModel> viewModel(): T = koin<T>().also(::keep)

    /**
     * The key comes from the count, so each view model gets its own; a reused key would replace
     * and clear the earlier one.
     */
    fun keep(viewModel: androidx.lifecycle.ViewModel) = viewModels.put("vm${viewModels.keys().size}", viewModel)

    /** Every effect the view model sends from now on. */
    fun <E : ViewSideEffect> BaseViewModel<*, *, E>.effects(): List<E> =
        CopyOnWriteArrayList<E>().also { list -> scope.launch { effect.collect { list += it } } }

    /** Runs the main looper until [condition] holds. */
    fun until(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // The condition is checked before the deadline, so a last look happens even at timeout.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Advances Robolectric's clock 10 ms and runs due main-thread tasks; the sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Runs [block] off the main thread while the main looper keeps running. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> call(block: suspend () -> T): T {
        // Runs on Default so a block that posts to the main thread can finish while until runs the
        // looper.
        val result = scope.async(Dispatchers.Default) { block() }
        until("call") { result.isCompleted }
        // getCompleted rethrows the block's exception.
        return result.getCompleted()
    }

    /**
     * Matches the full host, because a search by name also returns platforms such as
     * "acme-retail".
     */
    fun platform(sub: String): PlatformData =
        call { koin<SearchPlatformUsecase>()(sub) }.filterNotNull().first { it.url == "$sub.${backend.platformDomain}" }

    /** Onboarding done, platform chosen and signed in, as a user leaves the login screen. */
    fun signIn(sub: String = "acme", user: String = "anna@acme.test", password: String = "Anna-pass1") {
        // Marks onboarding as shown so the wizard is skipped.
        koin<OnboardingPreference>().onBoardingShown = true
        val platform = platform(sub)
        call { koin<SelectPlatformUsecase>()(platform) }
        check(call { koin<AuthorizationUsecase>()(user, password, platform) })
    }
}
