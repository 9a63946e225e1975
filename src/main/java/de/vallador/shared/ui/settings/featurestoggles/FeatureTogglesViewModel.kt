/*
 * Abstract base for the feature-toggles screen model, fixing its event, state and effect types.
 */
package de.vallador.shared.ui.settings.featurestoggles

import de.vallador.shared.ui.base.BaseViewModel

abstract class FeatureTogglesViewModel :
    BaseViewModel<FeaturesTogglesContract.Event, FeaturesTogglesContract.State, FeaturesTogglesContract.Effect>()
