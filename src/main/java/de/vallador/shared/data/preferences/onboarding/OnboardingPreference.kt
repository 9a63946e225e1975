/*
 * Keeps onboarding flags in the encrypted "local_prefs" settings, so creating an instance may
 * first migrate that file.
 */
package de.vallador.shared.data.preferences.onboarding

import com.russhwolf.settings.ObservableSettings
import com.russhwolf.settings.coroutines.getBooleanFlow
import com.russhwolf.settings.set
import de.vallador.shared.data.preferences.createObservableSettings
import kotlinx.coroutines.flow.Flow

class OnboardingPreference {
    companion object{
        private const val KEY_ONBOARDING_SHOWN = "KEY_ONBOARDING_SHWON"
        private const val KEY_ONBOARDING_NOTIFICATION_SELECTED = "KEY_ONBOARDING_NOTIFICATION_SELECTED"
    }

    /**
     * Each instance builds its own settings, which repeats the encryption check on "local_prefs".
     */
    private val preferences: ObservableSettings = createObservableSettings("local_prefs")

    /**
     * Reads false until the flag is first set.
     */
    var onBoardingShown: Boolean
        get() = preferences.getBoolean(KEY_ONBOARDING_SHOWN, false)
        set(value) {
            preferences[KEY_ONBOARDING_SHOWN] = value
        }

    var notificationPermissionIsSelected: Boolean
        get() = preferences.getBoolean(KEY_ONBOARDING_NOTIFICATION_SELECTED, false)
        set(value) {
            preferences[KEY_ONBOARDING_NOTIFICATION_SELECTED] = value
        }

    /**
     * Emits the current flag and then each new value written under that key, or false when it is
     * unset.
     */
    val notificationPermissionIsSelectedFlow: Flow<Boolean> = preferences.getBooleanFlow(KEY_ONBOARDING_NOTIFICATION_SELECTED, false)
}
