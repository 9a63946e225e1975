package de.vallador.app.ui.login.faq.model

/**
 * Sealed interface for elements in FAQ content items
 * This allows us to have different types in the same list
 *
 */
sealed interface FaqContentElement
