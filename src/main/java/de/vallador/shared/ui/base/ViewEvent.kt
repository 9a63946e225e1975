package de.vallador.shared.ui.base

/**
 * Base Interface for UI Events
 * Everything that user does in the UI generates an event.
 */
interface ViewEvent
