package de.vallador.app.ui.login.faq.model

/**
 * data class to represents a button item in a FAQ content.
 *
 */
data class ButtonElement(val text: Int, val onClick: () -> Unit): FaqContentElement
