/*
 * Stores user display settings in SettingsPreference and mirrors two of them in state flows that
 * observers can collect. The init block fills the flows from the stored values. Each update method
 * writes the preference and then the flow, so the two stay in step.
 */
package de.vallador.shared.data.repository

import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.CoreConfig
import de.vallador.shared.data.preferences.settings.SettingsPreference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

public class SettingsRepository (
    private val settingsPreference: SettingsPreference,
    private val config: CoreConfig,
) {
    public val showBrandsAsImageFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    public val showScanIconFlow: MutableStateFlow<Boolean> =  MutableStateFlow(false)
    public val dummyErrorPageStateFlow: Flow<Boolean> = settingsPreference.dummyErrorPageStateFlow
    init {
        // With nothing stored, the brand flow starts as false and the scan-icon flow starts as
        // true.
        showBrandsAsImageFlow.value = settingsPreference.showBrandsAsImage ?: false
        showScanIconFlow.value = settingsPreference.showScanIcon ?: true
    }
    //Default to true if the user did not specify a preference
    public fun shouldShowBrandsAsImage(): Boolean {
        return settingsPreference.showBrandsAsImage ?: true
    }

    public fun updateShowBrandsAsImage(showBrandLogos: Boolean) {
        settingsPreference.showBrandsAsImage = showBrandLogos
        showBrandsAsImageFlow.value = showBrandLogos
    }

    /**
     * True only for ALPHA and BETA builds.
     */
    fun isExperimentalFeaturesEnabled(): Boolean =
        config.variant.buildVariant == BuildVariant.ALPHA || config.variant.buildVariant == BuildVariant.BETA

    fun shouldShowScanIcon(): Boolean {
        return settingsPreference.showScanIcon ?: true
    }

    public fun updateShowScanIcon(enable: Boolean) {
        settingsPreference.showScanIcon = enable
        showScanIconFlow.value = enable
    }

    /**
     * Writes only the preference; observers see the change through dummyErrorPageStateFlow, which
     * reads from the preference itself.
     */
    public fun updateDummyErrorPageState(enable: Boolean) {
        settingsPreference.dummyErrorPageState = enable
    }

    /**
     * Resets only the brand preference to null, so shouldShowBrandsAsImage then returns true,
     * while showBrandsAsImageFlow keeps its last value.
     */
    suspend fun clear() {
        settingsPreference.showBrandsAsImage = null
    }
}
