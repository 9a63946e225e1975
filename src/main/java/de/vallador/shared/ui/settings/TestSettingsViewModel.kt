/*
 * Supplies a settings ViewModel with default state that ignores every event.
 */
package de.vallador.shared.ui.settings

/**
 * Mocking Setting ViewModel
 */
class TestSettingsViewModel : SettingsViewModel() {
    override fun setInitialState() = SettingsContract.State()

    override fun handleEvents(event: SettingsContract.Event) { }
}
