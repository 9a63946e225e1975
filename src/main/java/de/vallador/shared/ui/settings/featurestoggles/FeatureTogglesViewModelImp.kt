/*
 * Runs the feature-toggles settings screen: two observed flows keep the brand-logo and scan-icon
 * flags in state, the experimental flag is read once for the initial state, and toggle events
 * write the negated flag through update use cases rather than into state.
 */
package de.vallador.shared.ui.settings.featurestoggles

import de.vallador.shared.domain.ExperimentalFeaturesEnabledUsecase
import de.vallador.shared.domain.ShowBrandsAsImageUsecase
import de.vallador.shared.domain.ShowScanIconUsecase
import de.vallador.shared.domain.UpdateBrandsAsImageUsecase
import de.vallador.shared.domain.UpdateScanIconUsecase
import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract.Event
import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract.Event.ShowBrandLogosStateChanged
import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract.Event.ShowQrButtonStateChanged
import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract.State
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FeatureTogglesViewModelImp(val experimentalFeaturesEnabledUsecase: ExperimentalFeaturesEnabledUsecase,
                                 val updateStateBrandLogosUsecase: UpdateBrandsAsImageUsecase,
                                 val updateScanIconUsecase: UpdateScanIconUsecase,
                                 showBrandsAsImageUsecase: ShowBrandsAsImageUsecase,
                                 showScanIconUsecase: ShowScanIconUsecase) :
    FeatureTogglesViewModel() {

    init {
        // Collected for the model's lifetime; each emission copies the current state with only the
        // brand-logo flag replaced.
        showBrandsAsImageUsecase()
            .onEach { showBrandsAsImage ->
                setState { copy(showBrandNameAsImages = showBrandsAsImage) }
            }
            .launchIn(viewModelScope)

        // Same pattern as above, but it replaces only showQrButton, so the two flows never
        // overwrite each other's flag.
        showScanIconUsecase()
            .onEach { showScanIcon ->
                setState { copy(showQrButton = showScanIcon) }
            }
            .launchIn(viewModelScope)

    }

    override fun setInitialState(): State {
        // Read once here and not observed, so a later change to the experimental setting does not
        // reach this state.
        return State(isExperimentalFeaturesEnabled = experimentalFeaturesEnabledUsecase())
    }

    override fun handleEvents(event: Event) {
        // Each toggle negates the flag currently shown, e.g. showQrButton true leads to
        // updateScanIconUsecase(false); state itself changes only when the matching flow emits.
        when (event) {
            is ShowBrandLogosStateChanged -> updateStateBrandLogosUsecase(!viewState.value.showBrandNameAsImages)
            ShowQrButtonStateChanged -> updateScanIconUsecase(!viewState.value.showQrButton)
        }
    }

}
