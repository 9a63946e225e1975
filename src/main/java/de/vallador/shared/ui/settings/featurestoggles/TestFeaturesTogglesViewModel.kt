/*
 * Test model that starts from the default State and ignores every event.
 */
package de.vallador.shared.ui.settings.featurestoggles

import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract.Event
import de.vallador.shared.ui.settings.featurestoggles.FeaturesTogglesContract.State

class TestFeaturesTogglesViewModel :
    FeatureTogglesViewModel() {
    override fun setInitialState(): State {
        return State()
    }

    /**
     * Left empty, so no event changes state here.
     */
    override fun handleEvents(event: Event) {
    }
}
