package de.vallador.shared.ui.base

/**
 * Base Interface for View States
 * It is mandatory to provide a  [UiState] implementation to be used with [BaseViewModel]
 */
interface ViewState
