package de.vallador.shared.ui.settings

import de.vallador.shared.ui.base.BaseViewModel

/**
 * Setting ViewModel
 */
abstract class SettingsViewModel :
    BaseViewModel<SettingsContract.Event, SettingsContract.State, SettingsContract.Effect>()
