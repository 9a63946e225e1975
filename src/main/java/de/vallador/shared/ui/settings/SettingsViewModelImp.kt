/*
 * Builds settings state from the selected platform and runs logout on request. On construction it
 * subscribes to the selected-platform flow in viewModelScope, deriving every link from the
 * platform URL. It also launches the platform-info use case separately.
 */
package de.vallador.shared.ui.settings

import de.vallador.shared.BuildKonfig
import de.vallador.shared.domain.ExperimentalFeaturesEnabledUsecase
import de.vallador.shared.domain.GetPlatformInfoUsecase
import de.vallador.shared.domain.GetSelectedPlatformUsecase
import de.vallador.shared.domain.LogoutUsecase
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Settings Screen ViewModel.
 */
class SettingsViewModelImp(
    getSelectedPlatformUsecase: GetSelectedPlatformUsecase,
    experimentalFeaturesEnabledUsecase: ExperimentalFeaturesEnabledUsecase,
    getPlatformInfoUsecase: GetPlatformInfoUsecase,
    private val logoutUsecase: LogoutUsecase,
) : SettingsViewModel() {

    init {
        // Only non-null emissions update state, so a null leaves the previous links in place. The
        // subscription lasts as long as viewModelScope.
        getSelectedPlatformUsecase.invoke()
            .onEach { data ->
                data?.let {
                    val baseUrl = data.urlWithProtocol
                    setState {
                        // Each link is the base plus a fixed path, so a base of B gives
                        // B/meta/privacy. Both option flags take the same use case result, re-read
                        // on each emission.
                        copy(
                            baseUrl = baseUrl,
                            myDataUrl = "$baseUrl/account/id/1",
                            ideasUrl = "$baseUrl/account/id/2",
                            termsOfUseUrl = "$baseUrl/meta/termsofuse",
                            legalNoticeUrl = "$baseUrl/meta/imprint",
                            privacyUrl = "$baseUrl/meta/privacy",
                            deleteAccessUrl = "$baseUrl/account/id/2",
                            supportRequestsUrl = "$baseUrl/account/id/2",
                            coreModuleVersion = BuildKonfig.coreModuleVersion,
                            showExperimentalFeatures = experimentalFeaturesEnabledUsecase(),
                            showDeveloperOptions = experimentalFeaturesEnabledUsecase(),
                            showNotificationOption = true,
                            languages = data.languages
                        )
                    }
                }
            }.launchIn(viewModelScope)

        // Runs alongside the subscription, and its result is not read here.
        viewModelScope.launch { getPlatformInfoUsecase.invoke() }
    }

    /**
     * The version is set before any platform arrives, so it shows even without an emission.
     */
    override fun setInitialState() = SettingsContract.State(
        coreModuleVersion = BuildKonfig.coreModuleVersion
    )

    override fun handleEvents(event: SettingsContract.Event) {
        when (event) {
            is SettingsContract.Event.Logout -> {
                Napier.d("SettingsContract.Event.Logout")
                // Logout runs asynchronously, and handleEvents returns before it completes.
                viewModelScope.launch {
                    logoutUsecase.invoke()
                }
            }
        }
    }
}
