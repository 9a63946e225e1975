/*
 * Defines the screen's state, its two toggle events and an effect type that has no subclasses.
 */
package de.vallador.shared.ui.settings.featurestoggles

import de.vallador.shared.ui.base.ViewEvent
import de.vallador.shared.ui.base.ViewSideEffect
import de.vallador.shared.ui.base.ViewState

sealed class FeaturesTogglesContract {

    /**
     * Every flag defaults to false; the test model keeps these defaults.
     */
    data class State(
        val showBrandNameAsImages: Boolean = false,
        val isExperimentalFeaturesEnabled: Boolean = false,
        val showQrButton: Boolean = false
    ) : ViewState

    sealed class Event : ViewEvent {
        object ShowBrandLogosStateChanged : Event()
        object ShowQrButtonStateChanged : Event()

    }

    sealed class Effect : ViewSideEffect

}
