package de.vallador.shared.ui.base

/**
 * Base Interface for Side Effects
 * Side effects are events that are not persisted by the view state, which means that it will be
 * emitted once, when the subscriber is ready to handle them.
 * They are not cached so if a subscriber is late, it won't get the message.
 */
interface ViewSideEffect
